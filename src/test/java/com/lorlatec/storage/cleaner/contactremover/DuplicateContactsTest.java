/*
 * Drives the contact remover end to end under Robolectric. Each test seeds contact Data rows
 * through the resolver bound to the contacts authority, opens the first screen, picks a scan mode
 * and grants the permissions it asks for, then reads the list screen's rows and dialogs. The
 * helpers run in a fixed order: scan waits for the notice dialog, rowsAfterNotice checks the count
 * it gives, and layout lets the list bind every row before rows reads them.
 * SettingsActivity.accountFilter is static and shared by all tests, so it is cleared after each
 * one.
 */
package com.lorlatec.storage.cleaner.contactremover;

import static com.lorlatec.storage.cleaner.TestSupport.texts;
import static com.lorlatec.storage.cleaner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;
import com.lorlatec.storage.cleaner.contactremover.Activity.SettingsActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.ContactsStubProvider;

/**
 * The contact remover from its launcher entry, against the stand-in contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DuplicateContactsTest {
    /**
     * Resolver of the test application; inserts through it reach the provider registered in setUp,
     * so setUp must run before any addContact.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under the contacts authority for each test, so the rows a test
        // inserts are the rows the app's scan reads back.
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void resetSettings() {
        // accountFilter is static, so a value set by one test, as accountFilterScansOneAccountOnly
        // does, would otherwise carry into the next test's scan.
        SettingsActivity.accountFilter = null;
    }

    /**
     * Adds a contact as the phone's contacts app would: one Data row per number.
     */
    private void addContact(long id, String name, String account, String... numbers) {
        // Each number becomes its own Data row with the same contact id, name and lookup key; a
        // call with no numbers inserts nothing.
        for (String number : numbers) {
            ContentValues values = contactValues(id, name, account);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    /**
     * Columns shared by every Data row of one contact. The lookup key is built from the id, so id
     * 3 gives lookup3 on all its rows. accountFilterScansOneAccountOnly writes its filter as an
     * account name and this account type joined by a plus sign.
     */
    private static ContentValues contactValues(long id, String name, String account) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, id);
        values.put(Data.DISPLAY_NAME, name);
        values.put(Data.LOOKUP_KEY, "lookup" + id);
        values.put("account_name", account);
        values.put("account_type", "com.android.localphone");
        return values;
    }

    /**
     * Chooses on the contact remover's first screen, granting the permissions it asks for, and
     * returns the list screen once its scan has shown the notice.
     */
    private ContactActivity scan(int choice) throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        Activity main = Robolectric.buildActivity(DuplicateContactMainActivity.class).setup().get();
        main.findViewById(choice).performClick();
        // The click must have asked for permissions; the recorded request gives the exact list,
        // checked below in order.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Permissions are granted on the application before the callback runs, so checks inside
        // the callback find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Three zeros, each equal to PackageManager.PERMISSION_GRANTED, answer the three
        // permissions asked for.
        main.onRequestPermissionsResult(1, asked, new int[]{0, 0, 0});
        // The list screen is built from the intent the first screen started, so it sees whatever
        // that intent carries.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        // waitUntil polls because the notice appears only once the scan has ended, not during
        // setup().
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return contacts;
    }

    private static String notice() {
        // Joins every text in the latest dialog's view tree into one string, so callers can search
        // it with contains.
        return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
    }

    private static ListView list(Activity contacts) {
        return contacts.findViewById(R.id.myListView);
    }

    /**
     * Each row shown: its text and whether it is ticked for deletion.
     */
    private static List<String> rows(Activity contacts) {
        // Only child views the ListView has laid out are read, so callers run layout first; a
        // row's text is the first text found in its view.
        ListView list = list(contacts);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The CheckBox with id hidden holds the tick; a ticked row gets the suffix " [x]",
            // e.g. "Ann Work 111 [x]".
            rows.add(texts(list.getChildAt(i)).get(0) + (((CheckBox) list.getChildAt(i).findViewById(R.id.hidden)).isChecked() ? " [x]" : ""));
        }
        return rows;
    }

    private static void layout(Activity contacts) throws Exception {
        // Advancing the main looper 100 ms runs posted work such as adapter updates; the wait then
        // holds until every adapter item has a child view, which the tall h2000dp screen leaves
        // room for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list(contacts).getChildCount() == list(contacts).getAdapter().getCount());
    }

    /**
     * Checks that the scan's notice gives the number found and returns the rows then shown.
     */
    private static List<String> rowsAfterNotice(ContactActivity contacts, int found) throws Exception {
        // The notice text is the failure message too, so a wrong count shows what the dialog
        // actually said.
        assertTrue(notice(), notice().contains("Total " + found + " duplicate contacts found"));
        layout(contacts);
        return rows(contacts);
    }

    @Test
    public void numberScanTicksAllButTheContactWithMostNumbers() throws Exception {
        // Contacts 1, 2 and 3 all share 111, and 1 and 3 also share 222, so they form one group;
        // Bob's 333 matches nobody.
        addContact(1, "Ann", "PHONE", "111", "222");
        addContact(2, "Ann Work", "PHONE", "111");
        addContact(3, "Annie", "PHONE", "222", "111");
        addContact(4, "Bob", "PHONE", "333");

        ContactActivity contacts = scan(R.id.duplicate_contact);

        // The notice counts 2, the copies ticked for deletion, while the list shows all 3 rows of
        // the group and leaves Bob out.
        List<String> rows = rowsAfterNotice(contacts, 2);
        assertEquals(3, rows.size());
        // One contact's numbers may come in either order, so both joins are accepted. Ann and
        // Annie both have two numbers, and Ann is the one expected to stay unticked.
        assertTrue(rows.toString(), rows.contains("Ann 111, 222") || rows.contains("Ann 222, 111"));
        assertTrue(rows.toString(), rows.contains("Ann Work 111 [x]"));
        assertTrue(rows.toString(), rows.contains("Annie 111, 222 [x]") || rows.contains("Annie 222, 111 [x]"));

        // Tapping a row opens that contact.
        int annie = rows.indexOf(rows.stream().filter(r -> r.startsWith("Annie")).findFirst().get());
        // The row index serves as position and id for the click; the intent it starts must view
        // contact 3 under the contacts content URI.
        list(contacts).performItemClick(list(contacts).getChildAt(annie), annie, annie);
        Intent view = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.android.contacts/contacts/3", view.getData().toString());
    }

    @Test
    public void nameScanGroupsEqualNames() throws Exception {
        // One number written two ways counts once, so the contact with two numbers is kept.
        addContact(1, "Ann", "PHONE", "555 1234", "555-1234");
        // Contact 1's two spellings of one number show as the single digit string 5551234, so
        // contact 2, with two distinct numbers, is the one kept.
        addContact(2, "Ann", "PHONE", "222", "333");
        // Lower-case "ann" is not grouped with "Ann", so its 444 never appears in the list.
        addContact(3, "ann", "PHONE", "444");

        ContactActivity contacts = scan(R.id.duplicate_name);

        // One found and two rows: the unticked contact 2 and the ticked contact 1.
        List<String> rows = rowsAfterNotice(contacts, 1);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("Ann 5551234 [x]"));
        assertFalse(rows.toString(), rows.toString().contains("444"));
    }

    @Test
    public void scanWithNothingFoundLeavesOnOk() throws Exception {
        addContact(1, "Ann", "PHONE", "111");
        addContact(2, "Bob", "PHONE", "222");

        ContactActivity contacts = scan(R.id.duplicate_contact);

        // With no shared numbers the notice reports 0, and its OK button finishes the list screen.
        assertTrue(notice(), notice().contains("Total 0 duplicate contacts found"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void accountFilterScansOneAccountOnly() throws Exception {
        addContact(1, "Ann", "PHONE", "111");
        addContact(2, "Ann", "PHONE", "111");
        // Contact 3 has the same name and number but a different account.
        addContact(3, "Ann", "SIM", "111");
        // With the filter on the PHONE account only contacts 1 and 2 are scanned, giving one found
        // and exactly two rows in the order shown.
        SettingsActivity.accountFilter = "PHONE+com.android.localphone";

        ContactActivity contacts = scan(R.id.duplicate_contact);

        assertEquals(Arrays.asList("Ann 111", "Ann 111 [x]"), rowsAfterNotice(contacts, 1));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        addContact(1, "Ann", "PHONE", "555");
        addContact(2, "Annie", "PHONE", "555");
        addContact(3, "Bob", "PHONE", "777");
        addContact(4, "Robert", "PHONE", "777");

        ContactActivity contacts = scan(R.id.duplicate_contact);
        // OK dismisses the notice before the toolbar's search view is used.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        layout(contacts);
        assertEquals(4, rows(contacts).size());

        Toolbar toolbar = contacts.findViewById(R.id.toolbar);
        // The search view is the action view of a toolbar menu item, so the menu must already be
        // inflated when the screen is set up.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "ANN" keeps Ann and Annie regardless of case, "77" keeps Bob and Robert by number, and
        // an empty query brings back all four rows. Passing false sets the text without submitting
        // it.
        search.setQuery("ANN", false);
        layout(contacts);
        assertEquals(2, rows(contacts).size());
        assertTrue(rows(contacts).toString(), rows(contacts).toString().contains("Annie 555"));
        search.setQuery("77", false);
        layout(contacts);
        assertEquals(2, rows(contacts).size());
        assertTrue(rows(contacts).toString(), rows(contacts).toString().contains("Robert 777"));
        search.setQuery("", false);
        layout(contacts);
        assertEquals(4, rows(contacts).size());
    }

    @Test
    public void deleteRemovesTheTickedContactsAfterABackup() throws Exception {
        // Contact 2 copies contact 1's numbers and also gets an email and a postal row, so its
        // backup has to carry all three kinds of data.
        addContact(1, "Ann", "PHONE", "111", "222");
        addContact(2, "Ann Copy", "PHONE", "111", "222");
        ContentValues email = contactValues(2, "Ann Copy", "PHONE");
        email.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        email.put(Email.ADDRESS, "ann@example.com");
        resolver.insert(Data.CONTENT_URI, email);
        ContentValues postal = contactValues(2, "Ann Copy", "PHONE");
        postal.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        postal.put(StructuredPostal.FORMATTED_ADDRESS, "1 Main St, Springfield");
        resolver.insert(Data.CONTENT_URI, postal);

        ContactActivity contacts = scan(R.id.duplicate_contact);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Toolbar toolbar = contacts.findViewById(R.id.toolbar);
        // Delete goes through onOptionsItemSelected with the toolbar's menu item and is then
        // confirmed with yes.
        contacts.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.delete));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();

        // The backup has a fixed name under external storage, and the toast quotes its full path.
        File backup = new File(Environment.getExternalStorageDirectory(), "0000_deleted.vcf");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1 contact(s) deleted. Backup: " + backup.getPath(), ShadowToast.getTextOfLatestToast());
        // Only contact 1's two phone rows remain, so all four of contact 2's rows are gone.
        try (Cursor left = resolver.query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID}, null, null, null)) {
            assertEquals(2, left.getCount());
            while (left.moveToNext()) {
                assertEquals(1, left.getLong(0));
            }
        }
        String vcard = FileUtils.readFileToString(backup, StandardCharsets.UTF_8);
        // vCard 3.0 lines end in CRLF; the display name becomes FN, each number a TEL line and the
        // email an EMAIL line.
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Copy\r\n"));
        assertTrue(vcard, vcard.contains("TEL:111\r\n") && vcard.contains("TEL:222\r\n"));
        assertTrue(vcard, vcard.contains("EMAIL:ann@example.com\r\n"));
        // ADR has seven semicolon-separated fields; the formatted address fills the third, the
        // street, with its comma escaped as a backslash and comma, as vCard requires.
        assertTrue(vcard, vcard.contains("ADR:;;1 Main St\\, Springfield;;;;\r\nEND:VCARD\r\n"));
        // The new scan after the delete finds nothing more.
        waitUntil(() -> notice().contains("Total 0 duplicate contacts found"));
    }
}
