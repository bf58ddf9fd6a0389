package com.lorlatec.storage.cleaner.utils;

import android.content.Context;
import android.os.StatFs;

import com.lorlatec.storage.cleaner.models.SDCardInfo;

public class StorageInfoUtil {

    /**
     * Reads the volume that holds path: the bytes available to apps as free, all its bytes as
     * total. The block methods are used because the long variants need API 18.
     */
    public static SDCardInfo getSystemSpaceInfo(Context context, String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        SDCardInfo info = new SDCardInfo();
        info.free = blockSize * statFs.getAvailableBlocks();
        info.total = blockSize * statFs.getBlockCount();
        return info;
    }
}
