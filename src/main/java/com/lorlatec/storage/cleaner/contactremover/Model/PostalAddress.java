/*
 * Holds one postal-address row and fills a Contact with its addresses from the contacts provider.
 * loadPostalAddresses queries the Data table for rows that belong to the contact's id and have the
 * postal-address MIME type, using ContactActivity.postalProjection. It appends one PostalAddress
 * per row. Unlike the email projection, index 1 here is the address and index 2 is the category,
 * and the constructor takes them in that same order. Repeat calls append duplicates.
 */
package com.lorlatec.storage.cleaner.contactremover.Model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;

public class PostalAddress {
    public String category;
    public String formattedAddress;
    public int rowId;

    /**
     * The arguments come in the order rowId, address, category, which differs from EmailAddress,
     * so callers must not swap the last two.
     */
    public PostalAddress(int rowId, String formattedAddress, String category) {
        this.rowId = rowId;
        this.formattedAddress = formattedAddress;
        this.category = category;
    }

    /**
     * The selection is built by concatenation: the numeric contact id is unquoted, the MIME type
     * is a quoted literal, and no selection arguments are used.
     */
    private static Cursor queryPostalAddresses(Context context, long contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = ContactActivity.postalProjection;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("contact_id = ");
        stringBuilder.append(contactId);
        stringBuilder.append(" AND ");
        stringBuilder.append("mimetype");
        stringBuilder.append(" = '");
        stringBuilder.append("vnd.android.cursor.item/postal-address_v2");
        stringBuilder.append("'");
        return contentResolver.query(uri, projection, stringBuilder.toString(), null, null);
    }

    public static void loadPostalAddresses(Context context, Contact contact) {
        Cursor cursor = queryPostalAddresses(context, contact.getC_id());
        // With no matching rows, nothing is added and control falls through to close the cursor.
        if (cursor.moveToFirst()) {
            String rowIdColumn = ContactActivity.postalProjection[0];
            int rowIdIndex = cursor.getColumnIndexOrThrow(rowIdColumn);
            String addressColumn = ContactActivity.postalProjection[1];
            int addressIndex = cursor.getColumnIndexOrThrow(addressColumn);
            String categoryColumn = ContactActivity.postalProjection[2];
            int categoryIndex = cursor.getColumnIndexOrThrow(categoryColumn);
            do {
                // The address and category are passed through ContactActivity.nullToDefault with
                // "" as the default before being stored.
                contact.addPostalAddress(new PostalAddress(cursor.getInt(rowIdIndex), ContactActivity.nullToDefault(cursor.getString(addressIndex), ""), ContactActivity.nullToDefault(cursor.getString(categoryIndex), "")));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
