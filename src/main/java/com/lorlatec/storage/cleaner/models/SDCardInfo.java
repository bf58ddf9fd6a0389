package com.lorlatec.storage.cleaner.models;

/**
 * Free and total bytes of one storage volume.
 */
public class SDCardInfo {
    public long free;
    public long total;
}
