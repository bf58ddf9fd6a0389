/*
 * Lazily created shared holder for a single DuplicateResults reference. One part of the app stores
 * results with setDuplicateResults, and another reads them back through the same getInstance
 * object.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.managers;

import com.lorlatec.storage.cleaner.dupfilesremover.models.DuplicateResults;

/**
 * A manager class(singleton pattern) for the DuplicateResults class
 */

public class DuplicateResultsManager {
   private static DuplicateResultsManager manager=null;
   private DuplicateResults duplicateResults;

    private DuplicateResultsManager(){
    }

    public static DuplicateResultsManager getInstance(){
        if(manager==null)
            manager=new DuplicateResultsManager();
        return manager;

    }

    /**
     * Returns null until setDuplicateResults has been called.
     */
    public DuplicateResults getDuplicateResults() {
        return duplicateResults;
    }

    public void setDuplicateResults(DuplicateResults duplicateResults) {
        this.duplicateResults = duplicateResults;
    }
}
