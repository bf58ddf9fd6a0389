/*
 * Callback contract for reading duplicate results selected by an extension string and for deleting
 * chosen files given both a main list and the selected items.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.listeners;

import java.io.File;
import java.util.ArrayList;

public interface DuplicateResultsListener {
    public ArrayList<Object> getDuplicateResults(String ext);
    public void deleteDuplicateFile(String ext,ArrayList<File>mainList,
                                    ArrayList<File>selectedItems);
}
