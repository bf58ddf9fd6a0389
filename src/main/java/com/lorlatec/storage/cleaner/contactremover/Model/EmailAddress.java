/*
 * Holds one email row for a contact and fills a Contact with its email addresses from the contacts
 * provider. loadEmails queries the Data table for rows that belong to the contact's id and have
 * the email MIME type, using ContactActivity.emailProjection. It reads the row id, category and
 * address from indexes 0, 1 and 2 of that projection, and appends one EmailAddress per row.
 * Because it only appends, calling it twice on the same contact adds every address a second time.
 */
package com.lorlatec.storage.cleaner.contactremover.Model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;

public class EmailAddress {
    public String address;
    public String category;
    public int rowId;

    public EmailAddress(int rowId, String category, String address) {
        this.rowId = rowId;
        this.category = category;
        this.address = address;
    }

    /**
     * The selection string is built by hand with no selection arguments. The contact id is a long,
     * so it goes in unquoted, and the MIME type is a quoted literal.
     */
    private static Cursor queryEmails(Context context, long contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = ContactActivity.emailProjection;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("contact_id = ");
        stringBuilder.append(contactId);
        stringBuilder.append(" AND ");
        stringBuilder.append("mimetype");
        stringBuilder.append(" = '");
        stringBuilder.append("vnd.android.cursor.item/email_v2");
        stringBuilder.append("'");
        return contentResolver.query(uri, projection, stringBuilder.toString(), null, null);
    }

    public static void loadEmails(Context context, Contact contact) {
        Cursor cursor = queryEmails(context, contact.getC_id());
        // On an empty result moveToFirst is false, no emails are added and the cursor is still
        // closed.
        if (cursor.moveToFirst()) {
            String rowIdColumn = ContactActivity.emailProjection[0];
            int rowIdIndex = cursor.getColumnIndexOrThrow(rowIdColumn);
            String categoryColumn = ContactActivity.emailProjection[1];
            int categoryIndex = cursor.getColumnIndexOrThrow(categoryColumn);
            String addressColumn = ContactActivity.emailProjection[2];
            int addressIndex = cursor.getColumnIndexOrThrow(addressColumn);
            do {
                // Category and address pass through ContactActivity.nullToDefault with "" as the
                // default, and the row id is read as an int.
                contact.addEmail(new EmailAddress(cursor.getInt(rowIdIndex), ContactActivity.nullToDefault(cursor.getString(categoryIndex), ""), ContactActivity.nullToDefault(cursor.getString(addressIndex), "")));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
