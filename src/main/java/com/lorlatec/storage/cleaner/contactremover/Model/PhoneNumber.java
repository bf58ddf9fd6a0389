/*
 * Holds one phone row: the provider row id, the category text and the number, all as public
 * mutable fields.
 */
package com.lorlatec.storage.cleaner.contactremover.Model;

public class PhoneNumber {
    public String category;
    public String number;
    public int rowId;

    public PhoneNumber(int rowId, String category, String number) {
        this.rowId = rowId;
        this.category = category;
        this.number = number;
    }
}
