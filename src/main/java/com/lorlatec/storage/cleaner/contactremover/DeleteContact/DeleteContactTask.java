/*
 * Runs the delete off the UI thread in three stages. On the main thread, onPreExecute collects the
 * hidden contacts and opens a progress dialog sized to their count. doInBackground then writes the
 * backup and deletes each contact by lookup key, publishing a running count. Finally onPostExecute
 * reports the result in a toast and starts a new scan. The hidden contacts are copied into a list
 * of the task's own first, and each contact's emails and postal addresses are loaded just before
 * its vCard is written.
 */
package com.lorlatec.storage.cleaner.contactremover.DeleteContact;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.widget.Toast;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;
import com.lorlatec.storage.cleaner.contactremover.Model.Contact;
import com.lorlatec.storage.cleaner.contactremover.Model.EmailAddress;
import com.lorlatec.storage.cleaner.contactremover.Model.PostalAddress;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Deletes the contacts of ContactActivity.listMain that are marked hidden. They are first written
 * as vCards to one backup file; if that fails, nothing is deleted. A new scan starts at the end.
 */
public class DeleteContactTask extends AsyncTask<Void, Integer, Integer> {
    private ContactActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Filled on the main thread before doInBackground reads it; AsyncTask's ordering makes that
     * hand-off visible to the worker thread.
     */
    private ArrayList<Contact> contactsToDelete = new ArrayList<>();
    private String backupPath;

    public DeleteContactTask(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        for (Contact contact : ContactActivity.listMain) {
            if (contact.isHidden()) {
                contactsToDelete.add(contact);
            }
        }
        // Fixed before the work starts so that the toast can show the same path whichever way the
        // task ends.
        backupPath = ContactActivity.makeVcfFilePath(true);
        progressDialog = activity.showProgressDialog(activity.getString(R.string.delete), activity.getString(R.string.deleting_contacts));
        // The maximum equals the number of contacts, matching the i + 1 values published, so the
        // bar ends full.
        progressDialog.setMax(contactsToDelete.size());
    }

    /**
     * Returns how many contacts the provider deleted, or null when the backup could not be
     * written.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // try-with-resources closes, and so flushes, the writer before any delete; a failure while
        // writing or closing lands in the catch.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(backupPath), "UTF-8")) {
            for (Contact contact : contactsToDelete) {
                EmailAddress.loadEmails(activity, contact);
                PostalAddress.loadPostalAddresses(activity, contact);
                writer.write(toVcard(contact));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returning before the delete loop means no contact is touched unless the whole backup
            // was written.
            return null;
        }
        int deleted = 0;
        for (int i = 0; i < contactsToDelete.size(); i++) {
            // The value of getSortKey is appended as the lookup segment of CONTENT_LOOKUP_URI.
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactsToDelete.get(i).getSortKey());
            // A delete that removes no row isn't counted: with 3 hidden contacts, one of them
            // already gone, the result is 2.
            if (activity.getContentResolver().delete(uri, null, null) > 0) {
                deleted++;
            }
            // Published after each attempt, whether or not it deleted a row.
            publishProgress(i + 1);
        }
        return deleted;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer deleted) {
        progressDialog.dismiss();
        if (deleted == null) {
            Toast.makeText(activity, activity.getString(R.string.error) + ": " + backupPath, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, deleted + " contact(s) deleted. Backup: " + backupPath, Toast.LENGTH_LONG).show();
        }
        // The rescan runs on both outcomes, so the list matches what the provider now holds.
        activity.startDuplicateScan();
    }

    private static String toVcard(Contact contact) {
        StringBuilder vcard = new StringBuilder();
        vcard.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        vcard.append("FN:").append(escape(contact.getName())).append("\r\n");
        // The whole name goes in the family-name part and the other four parts stay empty: "Ann
        // Lee" becomes "N:Ann Lee;;;;".
        vcard.append("N:").append(escape(contact.getName())).append(";;;;\r\n");
        for (String number : contact.getNumberKeys()) {
            vcard.append("TEL:").append(escape(number)).append("\r\n");
        }
        for (EmailAddress email : contact.getEmails()) {
            vcard.append("EMAIL:").append(escape(email.address)).append("\r\n");
        }
        for (PostalAddress address : contact.getPostalAddresses()) {
            // ADR has seven parts; the formatted address fills the third (street) and the rest
            // stay empty.
            vcard.append("ADR:;;").append(escape(address.formattedAddress)).append(";;;;\r\n");
        }
        vcard.append("END:VCARD\r\n");
        return vcard.toString();
    }

    /**
     * vCard 3.0 text escaping: backslash, comma, semicolon and line breaks.
     */
    private static String escape(String value) {
        // The backslash is escaped first; otherwise the backslashes added before commas and
        // semicolons would be doubled. For example, "a;b" becomes "a\;b".
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }
}
