/*
 * Callback contract with one no-argument, no-result method, onItemUnchecked.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.listeners;

public interface ItemUncheckedListener {
    public void onItemUnchecked();
}
