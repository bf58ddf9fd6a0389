package com.lorlatec.storage.cleaner.dupfilesremover.models;

import java.io.File;

/**
 * One file of a duplicate group and whether it is marked for deletion.
 */
public class Duplicate {
    private File file;
    /**
     * A new Duplicate is checked: DuplicateResultsActivity.mapHashMapToList unchecks only the first
     * file of each group, so the other copies come preselected for deletion.
     */
    private boolean checked = true;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
