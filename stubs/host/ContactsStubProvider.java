/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which does not
 * exist under Robolectric. It keeps Data rows in an in-memory SQLite table and answers what the
 * app sends: queries of Data.CONTENT_URI (projection, selection and sort order as given), inserts
 * of Data rows, and deletes at Contacts.CONTENT_LOOKUP_URI/<lookup key>. Runs and tests register it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

public class ContactsStubProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, lookup TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " account_name TEXT, account_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        requireData(uri);
        return database.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        requireData(uri);
        return ContentUris.withAppendedId(Data.CONTENT_URI, database.insert("data", null, values));
    }

    /**
     * Deletes every Data row of the contact whose lookup key ends the Uri.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!uri.toString().startsWith(Contacts.CONTENT_LOOKUP_URI.toString() + "/")) {
            throw new IllegalArgumentException("Unsupported Uri " + uri);
        }
        return database.delete("data", "lookup = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void requireData(Uri uri) {
        if (!Data.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unsupported Uri " + uri);
        }
    }
}
