/*
 * Callback contract for a paged screen: implementers receive page changes with a list of item
 * indices and expose a Toolbar and its TextView. They also return selected indices, take a boolean
 * for hideToolbar, and supply Long-keyed duplicate-file maps per extension string.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.listeners;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public interface PageChangeListener {
    public void onPageChanged(int page,ArrayList<Integer>delete_items);
    public Toolbar getToolbar();
    public ArrayList<Integer> getSelectedItems();
    public void hideToolbar(boolean item_selected);
    public HashMap<Long,ArrayList<File>> getDuplicates(String ext);
    public TextView getToolbarText();
}
