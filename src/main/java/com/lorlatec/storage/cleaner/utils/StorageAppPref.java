/*
 * Reads and writes one int under the key "mb"; until something is stored, getmb returns 10.
 */
package com.lorlatec.storage.cleaner.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The large-file threshold in MB, kept in the default SharedPreferences.
 */
public class StorageAppPref {
    private static final String KEY_MB = "mb";

    public static int getmb(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_MB, 10);
    }

    public static void setmb(Context context, int mb) {
        // apply writes to disk asynchronously, but a following getmb already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_MB, mb).apply();
    }
}
