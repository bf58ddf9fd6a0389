/*
 * Static logging entry points that each take two strings; their bodies are empty, so calls produce
 * no output.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.helpers;

public class LogHelper {

    public static void logD(String s, String s1) {
    }

    public static void logE(String s, String s1) {
    }

    public static void logI(String s, String s1) {
    }
}
