/*
 * Formats byte counts as readable sizes in 1024-based units, and reports whether the device has a
 * connected active network. Both are static helpers that share no state.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Utility {
    /**
     * Picks the largest unit whose 1024-based threshold the size reaches and divides by it,
     * keeping at most two fraction digits. For example, 1536 gives "1.5 KB" and exactly 1048576
     * gives "1 MB". Grouping separators follow the default locale.
     */
    public static String bytes2String(long sizeInBytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        if (sizeInBytes < 1024.0) {
            try {
                return nf.format(sizeInBytes) + " Byte(s)";
            } catch (Exception e) {
                return sizeInBytes + " Byte(s)";
            }
        } else if (sizeInBytes < 1.048576E6) {
            return nf.format(sizeInBytes / 1024.0) + " KB";
        } else if (sizeInBytes < 1.073741824E9) {
            return nf.format(sizeInBytes / 1048576.0) + " MB";
        } else if (sizeInBytes < 1.099511627776E12) {
            return nf.format(sizeInBytes / 1.073741824E9) + " GB";
        } else {
            return nf.format(sizeInBytes / 1.099511627776E12) + " TB";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when the system offers no connectivity service; otherwise true only if an
        // active network exists and is connected.
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
