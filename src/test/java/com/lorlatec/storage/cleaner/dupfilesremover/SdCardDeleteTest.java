/*
 * Tests deleting duplicate images from a removable card. A shadow of ContextImpl adds a card
 * folder as the second external files folder, and setUp registers the card's documents provider
 * behind a wrapper that hands resolver queries on in Bundle form. The test writes a duplicate pair
 * on the card, scans with the dashboard helpers shared with DuplicateFilesTest, then answers the
 * app's folder picker: a tree below the card's root is refused with a toast, and the root tree
 * lets one copy be deleted. ExternalStorageStubProvider.cardFolder is static and set in setUp,
 * before the shadow or the test reads it.
 */
package com.lorlatec.storage.cleaner.dupfilesremover;

import static com.lorlatec.storage.cleaner.TestSupport.texts;
import static com.lorlatec.storage.cleaner.TestSupport.waitUntil;
import static com.lorlatec.storage.cleaner.dupfilesremover.DuplicateFilesTest.bytes;
import static com.lorlatec.storage.cleaner.dupfilesremover.DuplicateFilesTest.dialogButton;
import static com.lorlatec.storage.cleaner.dupfilesremover.DuplicateFilesTest.scan;
import static com.lorlatec.storage.cleaner.dupfilesremover.DuplicateFilesTest.startDashboard;
import static com.lorlatec.storage.cleaner.dupfilesremover.DuplicateFilesTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsProvider;
import android.support.v4.content.ContextCompat;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.views.activities.DuplicateResultsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.ExternalStorageStubProvider;

/**
 * Deleting duplicates that lie on a removable card, through the card's documents provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = SdCardDeleteTest.ShadowContextWithCard.class)
public class SdCardDeleteTest {

    /**
     * Gives the app a second external files folder, on the card, as a phone with a card does.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowContextWithCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File onCard = new File(ExternalStorageStubProvider.cardFolder, "Android/data/com.lorlatec.storage.cleaner/files");
            // Index 0 stays the normal external files folder and index 1 is the app's folder on
            // the card; a type gives a subfolder of it, while null gives the folder itself.
            return new File[]{getExternalFilesDir(type), type == null ? onCard : new File(onCard, type)};
        }
    }

    @Before
    public void setUp() throws Exception {
        // Adds the card volume to Robolectric's environment and keeps its canonical path, so files
        // built from it have one fixed path form.
        ExternalStorageStubProvider.cardFolder = ShadowEnvironment.addExternalDir(ExternalStorageStubProvider.VOLUME).getCanonicalFile();
        // This call goes through the shadow above, so dirs[1] is the app's folder on the card.
        File[] dirs = ContextCompat.getExternalFilesDirs(RuntimeEnvironment.getApplication(), null);
        dirs[1].mkdirs();
        // Marks that folder as removable storage in Robolectric's environment.
        ShadowEnvironment.setExternalStorageRemovable(dirs[1], true);
        // DocumentsProvider checks on attach that its info is exported, grants URI permissions and
        // requires MANAGE_DOCUMENTS for both read and write, so all four are set.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // create(info) attaches this info to the card provider, which passes those checks.
        DocumentsProvider card = Robolectric.buildContentProvider(ExternalStorageStubProvider.class).create(info).get();
        BundleQueries queries = new BundleQueries(card);
        queries.attachInfo(RuntimeEnvironment.getApplication(), info);
        // The wrapper is registered under the documents authority with the same info, so resolver
        // calls reach the card provider only through it.
        ShadowContentResolver.registerProviderInternal(info.authority, queries);
    }

    /**
     * Robolectric's ContentResolver sends queries in the form from before Android O, which
     * DocumentsProvider refuses; this hands them on in the Bundle form that a phone's resolver
     * uses, and calls as they are.
     */
    static class BundleQueries extends ContentProvider {
        /**
         * The card provider that every supported method forwards to.
         */
        private final DocumentsProvider provider;

        BundleQueries(DocumentsProvider provider) {
            this.provider = provider;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order are dropped; the projection goes on with a null
            // query Bundle and no cancellation signal.
            return provider.query(uri, projection, (Bundle) null, null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract operations such as deleting a document travel as call, so a delete
            // reaches the card through here unchanged.
            return provider.call(method, arg, extras);
        }

        @Override
        public String getType(Uri uri) {
            return provider.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update are not forwarded; any use of them throws and fails the
            // test.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    @After
    public void tearDown() {
        // Runs pending main-looper work before the next test, as DuplicateFilesTest does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses Delete Now and OK, then the SD-card dialog's button, and answers the tree picker.
     */
    private static void deleteAndPick(DuplicateResultsActivity results, String tree) {
        // OK confirms the delete, ok_sd answers the dialog about the card, and the picker started
        // for a result must ask for a document tree.
        results.findViewById(R.id.deleteNow).performClick();
        dialogButton(R.id.okButton).performClick();
        dialogButton(R.id.ok_sd).performClick();
        Intent picker = shadowOf(results).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers the picker with the given tree URI; idling then runs the work the result posts.
        shadowOf(results).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkedCopyOnTheCardIsDeletedThroughThePickedCardRoot() throws Exception {
        // Both copies lie on the card, so removing one has to go through the documents provider.
        File first = write(ExternalStorageStubProvider.cardFolder, "DCIM/a.jpg", bytes(4000, 5));
        File second = write(ExternalStorageStubProvider.cardFolder, "Pictures/b.jpg", bytes(4000, 5));
        DuplicateResultsActivity results = scan(startDashboard(), R.id.linear_scan_images);

        // A tree pointing at the card's DCIM folder is not the card's root, so it is refused with
        // a toast and both files stay.
        deleteAndPick(results, "content://com.android.externalstorage.documents/tree/1A2B-3C4D%3ADCIM");
        assertEquals("Please Select Right SD Card.", ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists() && second.exists());

        // The root tree, with nothing after the encoded colon, is accepted: one copy is deleted
        // and the dialog reports it, while the other remains.
        deleteAndPick(results, "content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        waitUntil(() -> !first.exists() || !second.exists());
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1\n File Removed"));
        assertTrue(first.exists() || second.exists());
    }
}
