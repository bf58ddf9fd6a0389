package com.lorlatec.storage.cleaner.contactremover.Activity;

/**
 * The contact scan's settings, read by DuplicateContactAsync.
 */
public class SettingsActivity {
    /**
     * When true, numbers are normalized with PhoneNumberNormalizer before they are compared.
     */
    public static boolean normalizeNumbers = false;
    /**
     * An AccountInfo.joinKey to scan only that account; null scans all accounts.
     */
    public static String accountFilter = null;
}
