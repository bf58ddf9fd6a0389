/*
 * Callback contract with one no-argument, no-result method, collectRequiredData.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.listeners;

public interface CollectRequiredDataListener {
	public void collectRequiredData();
}
