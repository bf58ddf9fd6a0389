package com.lorlatec.storage.cleaner.activities;

import android.webkit.MimeTypeMap;

public class DeleteActivityshare {

    /**
     * The MIME type registered for the path's extension, or null when it has none or the
     * extension is unknown.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
