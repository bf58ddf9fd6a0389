/*
 * Runs a background scan that reads every phone-number row from the contacts provider, builds one
 * Contact per contact id, and groups contacts that share phone numbers or display names.
 * onPreExecute resets the static duplicateCount and ContactActivity.resultMessage. doInBackground
 * then runs getDuplicate off the main thread, and onPostExecute hands list_main to the activity
 * and shows a summary dialog. ContactActivity's static intent_from_contact and intent_from_name
 * flags decide which passes run. The account filter and number normalization come from
 * SettingsActivity's static fields. In each group, one contact with the most numbers is kept and
 * the others are marked hidden and counted.
 */
package com.lorlatec.storage.cleaner.contactremover;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;
import com.lorlatec.storage.cleaner.contactremover.Activity.SettingsActivity;
import com.lorlatec.storage.cleaner.contactremover.Model.AccountInfo;
import com.lorlatec.storage.cleaner.contactremover.Model.Contact;
import com.lorlatec.storage.cleaner.contactremover.Model.PhoneNumberNormalizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DuplicateContactAsync extends AsyncTask<Object,Object, Object> {

    /**
     * Static so that ContactActivity's dialog button can read it after the task finishes. It
     * counts Contact objects marked hidden across both passes.
     */
    public static int duplicateCount = 0;
    /**
     * Created in onPreExecute, filled in the background and handed to the activity in
     * onPostExecute. When both flags are true, each contact id is added twice, as one Contact
     * object from each pass.
     */
    private ArrayList<Contact> list_main = null;
    private ContactActivity activity = null;
    private boolean hasError = false;
    /**
     * Used only to check that the activity is still alive before the summary dialog. The activity
     * field holds a strong reference to the same object.
     */
    private final WeakReference<ContactActivity> mainActivityWeakRef;

    public DuplicateContactAsync(ContactActivity activity) {
        this.activity = activity;
        mainActivityWeakRef = new WeakReference<ContactActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        hasError = false;
        ContactActivity.resultMessage = "";
        duplicateCount = 0;

        list_main = new ArrayList<>();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return getDuplicate();
    }

    @Override
    protected void onPostExecute(Object result) {
        // getDuplicate returns null, so the cast to Void always succeeds.
        getResult((Void) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // publishProgress is given an Integer[], so the values array can be cast back to
        // Integer[].
        updateProgress((Integer[]) values);
    }

    /**
     * Selects the Data rows whose MIME type is a phone number, using the columns in
     * ContactActivity.projection. Rows are sorted by projection[2], the phone type, so the first
     * row seen for a contact (the one that creates its Contact) has its lowest type value.
     */
    private static Cursor queryPhoneCursor(Context context) {
        return context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                ContactActivity.projection,
                ContactsContract.Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'" ,
                null,
                ContactActivity.projection[2]
        );
    }

    /**
     * Fills list_main with one Contact per contact id, then marks duplicates. Flagged means the
     * contact belongs to a duplicate group, and hidden means it should be deleted.
     */
    protected Void getDuplicate(Void... params) {
        Map<Long, Contact> listContact = new HashMap<>();
        Map<Long, Contact> listName = new HashMap<>();
        // map_number maps a cleaned number to the ids of the contacts holding it, and map_name
        // maps a display name to ids. The *Dupe sets hold groups of two or more ids. duplicate*
        // holds every group member, and flag* holds the members to hide.
        Map<String, ArrayList<Long>> map_number = new HashMap<>();
        Map<String, ArrayList<Long>> map_name = new HashMap<>();
        Set<ArrayList<Long>> listContactDupe = new HashSet<>();
        Set<ArrayList<Long>> listNameDupe = new HashSet<>();
        Set<Long> duplicateNumber = new HashSet<>();
        Set<Long> flagContact = new HashSet<>();
        Set<Long> duplicateName = new HashSet<>();
        Set<Long> flagName = new HashSet<>();
        Cursor phones = queryPhoneCursor(activity);

        // Loop through list of phone numbers.
        if (phones.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
            // missing from the cursor.
            final int contactIdColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[0]);
            final int displayNameColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[1]);
            // type 1 home, 2 mobile
            final int phoneTypeColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[2]);
            final int phoneLabelColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[3]);
            final int phoneNumberColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[4]);
            final int phoneLookupColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[5]);
            final int phoneAccountNameColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[6]);
            final int phoneAccountTypeColIndex = phones.getColumnIndexOrThrow(ContactActivity.projection[7]);
            do{
                final long contactId = phones.getLong(contactIdColIndex);
                final String displayName = ContactActivity.nullToDefault(phones.getString(displayNameColIndex), "");
                final int phoneType = phones.getInt(phoneTypeColIndex);
                final String phoneLabel = ContactActivity.nullToDefault(phones.getString(phoneLabelColIndex), "");
                String phoneNumberOrigin = ContactActivity.nullToDefault(phones.getString(phoneNumberColIndex), "");
                final String phoneLookup = ContactActivity.nullToDefault(phones.getString(phoneLookupColIndex), "");
                final String phoneAccountName = ContactActivity.nullToDefault(phones.getString(phoneAccountNameColIndex), "");
                final String phoneAccountType = ContactActivity.nullToDefault(phones.getString(phoneAccountTypeColIndex), "");

                // Sanitize number for compare
                String phoneNumber = phoneNumberOrigin;
                // Removes dashes, spaces and parentheses so that formatting does not block a
                // match: "(555) 123-4567" becomes "5551234567". Other characters, such as '+',
                // stay.
                phoneNumber = phoneNumber.replaceAll("-", "");
                phoneNumber = phoneNumber.replaceAll(" ", "");
                phoneNumber = phoneNumber.replaceAll("\\(", "");
                phoneNumber = phoneNumber.replaceAll("\\)", "");

                if (SettingsActivity.normalizeNumbers) {
                    phoneNumber = PhoneNumberNormalizer.normalize(phoneNumber);
                }

                // A null accountFilter accepts every row. Otherwise the row's account name and
                // type, joined by AccountInfo.joinKey, must equal the filter. A rejected row is
                // still counted in the progress below.
                boolean valid = false;
                String targetAccount = SettingsActivity.accountFilter;
                if (targetAccount == null) {
                    // no filter - all
                    valid = true;
                }
                else if (targetAccount.equals(AccountInfo.joinKey(phoneAccountName, phoneAccountType))) {
                    valid = true;
                }
                if (valid) {
                    ArrayList<Long> tempCID;
                    // The first row for an id creates the Contact, using the account info looked
                    // up from the shared map. Later rows for the same id add their numbers to that
                    // Contact.
                    if (ContactActivity.intent_from_contact){
                        if (!listContact.containsKey(contactId)) {
                            Contact tempContact = new Contact(contactId, displayName, phoneType, phoneLabel, phoneNumber, phoneLookup, ContactActivity.accountTypeMap.get(AccountInfo.joinKey(phoneAccountName, phoneAccountType)));
                            // add new contact to the listContact
                            listContact.put(contactId, tempContact);
                            list_main.add(tempContact);
                        }
                        else {
                            try {
                                listContact.get(contactId).addPhoneNumber(phoneType, phoneLabel, phoneNumber);
                            }
                            catch (Exception e) {
                                // The error is recorded and the scan goes on. hasError turns the
                                // final dialog into a warning that shows this message.
                                hasError = true;
                                ContactActivity.resultMessage = activity.getResources().getString(R.string.error) + " " + e + " " + Arrays.toString(e.getStackTrace());
                            }
                        }
                        // to create contact ID list for duplicate number search
                        if (!map_number.containsKey(phoneNumber)) {
                            // phone number does not exist in the list
                            // add new phone number to the map
                            tempCID = new ArrayList<>();
                            tempCID.add(contactId);
                            map_number.put(phoneNumber, tempCID);
                        }
                        else {
                            // The contains check keeps each id once per number, even when one
                            // contact lists the same number twice. For example, "5551234567" maps
                            // to [12, 40].
                            tempCID = map_number.get(phoneNumber);
                            if (!tempCID.contains(contactId)) {
                                // contact ID does not exist in the list
                                // add new Contact ID to existed number
                                tempCID.add(contactId);
                            }
                        }
                    }
                    if (ContactActivity.intent_from_name){
                        if (!listName.containsKey(contactId)) {
                            Contact tempContact = new Contact(contactId, displayName, phoneType, phoneLabel, phoneNumber, phoneLookup, ContactActivity.accountTypeMap.get(AccountInfo.joinKey(phoneAccountName, phoneAccountType)));
                            // add new contact to the listName
                            listName.put(contactId, tempContact);
                            list_main.add(tempContact);
                        }
                        else {
                            try {
                                listName.get(contactId).addPhoneNumber(phoneType, phoneLabel, phoneNumber);
                            }
                            catch (Exception e) {
                                hasError = true;
                                ContactActivity.resultMessage = activity.getResources().getString(R.string.error) + " " + e + " " + Arrays.toString(e.getStackTrace());
                            }
                        }
                        // to create contact ID list for duplicate name search
                        if (!map_name.containsKey(displayName)) {
                            // name does not exist in the list
                            // add new name to the map
                            tempCID = new ArrayList<>();
                            tempCID.add(contactId);
                            map_name.put(displayName, tempCID);
                        }
                        else {
                            // Same bookkeeping as for numbers, keyed by the exact display name
                            // string. All rows with a missing name fall under "".
                            tempCID = map_name.get(displayName);
                            if (!tempCID.contains(contactId)) {
                                // contact ID does not exist in the list
                                // add new Contact ID to existed name
                                tempCID.add(contactId);
                            }
                        }
                    }
                }
                // Published once per cursor row as [contacts collected, total rows].
                publishProgress(new Integer[]{list_main.size(), phones.getCount()});
            }while(phones.moveToNext());
        }
        phones.close();

        // For each contact, intersects the id lists of all its numbers. Example: contact 12 has A
        // and B, with A→[12,40] and B→[12,40,55]. The result starts as [12,40], retainAll(B) gives
        // [12,40], and the size is 2, so it is a group. Contact 40, with only A, also yields
        // [12,40]. The HashSet treats equal lists as equal, so that group is stored once.
        if (ContactActivity.intent_from_contact) {
            // start process duplicate contacts
            for (Map.Entry<Long, Contact> tempElement : listContact.entrySet()) {
                Contact tempContactInfo = tempElement.getValue();
                ArrayList<Long> tempArray = null;

                for (String number : tempContactInfo.getNumberKeys()) {
                    if (tempArray == null) {
                        // temp array is null, initialized with first number
                        tempArray = new ArrayList<>(map_number.get(number));
                    }
                    else {
                        // get only same Contact ID
                        tempArray.retainAll(map_number.get(number));
                    }
                }

                if (tempArray.size() > 1) {
                    // collect groups of contact IDs that share all of these phone numbers
                    listContactDupe.add(tempArray);
                }
            }
            // find duplicate
            for (ArrayList<Long> arrayContactDuplicate : listContactDupe) {
                // Sorting ascending means that among members tied for the most numbers, the lowest
                // id is kept.
                Collections.sort(arrayContactDuplicate);
                // numCount becomes the largest number count in the group. Example: 12 has 2
                // numbers and 40 has 1, so numCount is 2.
                int numCount = 0;

                for (long cid : arrayContactDuplicate) {
                    Contact temp = listContact.get(cid);
                    if (temp.getNumberKeys().size() > numCount) {
                        numCount = temp.getNumberKeys().size();
                    }
                }
                // Every member is recorded as a duplicate. The first member whose count equals
                // numCount is kept, and numCount is then raised to Integer.MAX_VALUE so that no
                // later member can match. In the example, 12 is kept and 40 is flagged.
                for (int i = 0; i < arrayContactDuplicate.size(); i++) {
                    duplicateNumber.add(arrayContactDuplicate.get(i));
                    if (listContact.get(arrayContactDuplicate.get(i)).getNumberKeys().size() == numCount) {
                        // keep only the first contact with the most numbers
                        numCount = Integer.MAX_VALUE;
                    }
                    else {
                        // mark the contact for deletion
                        flagContact.add(arrayContactDuplicate.get(i));
                    }
                }
            }

            // finally mark the contacts to be deleted
            for (int i = 0; i < list_main.size(); i++) {
                // Hidden contacts are the ones to delete, and each one adds to duplicateCount. The
                // kept member of a group is flagged but not hidden.
                Contact contact = list_main.get(i);
                if (flagContact.contains(contact.getC_id())) {
                    // to be deleted
                    contact.setHidden(true);
                    duplicateCount++;
                }
                if (duplicateNumber.contains(contact.getC_id()))
                    contact.setFlagged(true);
            }
        }

        // Name groups use the full id list for a display name, with no intersection. Two contacts
        // both named "Ann" form the group [ids of both], and contacts with empty names all group
        // together.
        if (ContactActivity.intent_from_name) {
            for (Map.Entry<Long, Contact> tempElement : listName.entrySet()) {
                Contact tempContactInfo = tempElement.getValue();
                ArrayList<Long> tempArray = new ArrayList<>(map_name.get(tempContactInfo.getName()));
                if (tempArray.size() > 1) {
                    listNameDupe.add(tempArray);
                }
            }
            // find duplicate
            for (ArrayList<Long> arrayContactDuplicate : listNameDupe) {
                // Same rule as the number pass: among members with the most numbers, the lowest id
                // is kept and the others are marked for hiding.
                Collections.sort(arrayContactDuplicate);
                int numCount = 0;

                for (long cid : arrayContactDuplicate) {
                    Contact temp = listName.get(cid);
                    if (temp.getNumberKeys().size() > numCount) {
                        numCount = temp.getNumberKeys().size();
                    }
                }
                for (int i = 0; i < arrayContactDuplicate.size(); i++) {
                    duplicateName.add(arrayContactDuplicate.get(i));
                    if (listName.get(arrayContactDuplicate.get(i)).getNumberKeys().size() == numCount) {
                        // keep only the first contact with the most numbers
                        numCount = Integer.MAX_VALUE;
                    }
                    else {
                        // mark the contact for deletion
                        flagName.add(arrayContactDuplicate.get(i));
                    }
                }
            }

            // finally mark the contacts to be deleted
            for (int i = 0; i < list_main.size(); i++) {
                Contact contact = list_main.get(i);
                // Because each pass walks all of list_main, it marks every Contact object whose id
                // was flagged, including objects created by the other pass.
                if (flagName.contains(contact.getC_id())) {
                    // to be deleted
                    contact.setHidden(true);
                    duplicateCount++;
                }
                if (duplicateName.contains(contact.getC_id()))
                    contact.setFlagged(true);
            }
        }
        // The results are in list_main and in the Contact flags. The return value carries nothing.
        return null;
    }

    /**
     * Receives [contacts collected, total rows] on the main thread. This class does nothing with
     * them.
     */
    protected void updateProgress(Integer... values) {
    }

    /**
     * Runs on the main thread. updateList must come before finishLoading, because finishLoading
     * uses the adapter that updateList creates.
     */
    protected void getResult(Void result) {
        activity.updateList(list_main);
        activity.finishLoading();

        Log.i("taag", "getOnPostResult:-->> " + ContactActivity.resultMessage + " - " + duplicateCount);
        // The warning dialog is shown without the finishing check that guards the summary dialog.
        if (hasError){
            activity.DuplicatFoundDialog(activity.getResources().getString(R.string.warning), ContactActivity.resultMessage);
        }
        else {
            // Skips the summary if the activity has been collected or is finishing, because the
            // dialog needs a live window.
            if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
                activity.DuplicatFoundDialog(activity.getResources().getString(R.string.notice), activity.getResources().getString(R.string.total) + " " + duplicateCount + " " + activity.getResources().getString(R.string.deleteMsg));
            }
        }
    }

}
