/*
 * Exercises the duplicate-file feature under Robolectric. Tests write files into each test's own
 * external storage folder, start the dashboard and grant storage access, then tap a category and
 * check the results screen, its dialogs and the intents it starts to open files. startDashboard
 * must finish before any scan, because it waits for the dashboard's file-collecting dialog to
 * close; scan then polls until the results activity is started and builds that activity from its
 * intent. The field main keeps the dashboard so groups can call getDuplicates on what it
 * collected, and the static helpers are reused by SdCardDeleteTest.
 */
package com.lorlatec.storage.cleaner.dupfilesremover;

import static com.lorlatec.storage.cleaner.TestSupport.texts;
import static com.lorlatec.storage.cleaner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.customviews.FixedViewPager;
import com.lorlatec.storage.cleaner.dupfilesremover.views.activities.DuplicateResultsActivity;
import com.lorlatec.storage.cleaner.dupfilesremover.views.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The duplicate-file job from its launcher entry: dashboard, scanning page, results screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DuplicateFilesTest {
    /**
     * Root of the current test's external storage folder; every file the tests write lies beneath
     * it.
     */
    private File storage;
    /**
     * Dashboard of the current test; groups reads from it, so a test sets it before calling
     * groups.
     */
    private MainActivity main;

    /**
     * FileProvider keeps the folders it maps for the life of the process, and each test has its
     * own external storage folder.
     */
    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        // sCache is a private static field, so it is read by reflection with a null instance; the
        // cast expects a Map, which is then emptied.
        Field mapped = FileProvider.class.getDeclaredField("sCache");
        mapped.setAccessible(true);
        ((Map<?, ?>) mapped.get(null)).clear();
    }

    /**
     * Butter Knife's click debouncing re-enables clicks from a runnable on the main looper, and
     * its flag is static: run it, or the next test's first bound click is dropped.
     */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates any missing parent folders, then writes the bytes in full, replacing an existing
     * file; the returned File lets tests check later whether it still exists.
     */
    static File write(File dir, String name, byte[] content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * Byte i is i*31 + seed cut to 8 bits, so equal length and seed give equal content, while
     * seeds 1 and 2 differ at every byte. Seed 1 starts 1, 32, 63.
     */
    static byte[] bytes(int length, int seed) {
        byte[] content = new byte[length];
        for (int i = 0; i < length; i++) {
            content[i] = (byte) (i * 31 + seed);
        }
        return content;
    }

    /**
     * Starts the launcher activity, grants the storage permissions the dashboard asks for and
     * waits until it has collected the files.
     */
    static MainActivity startDashboard() throws Exception {
        // The dashboard asks for storage while it is created, before any click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // Activities started so far are dropped, so later peeks see only what a scan starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The recorded request code and permission list are passed back unchanged, with both
        // permissions granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The dashboard shows a dialog while it collects files; a dialog that exists and is no
        // longer showing marks the collection as done.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /**
     * Taps a category on the dashboard and returns the results screen the scan opens.
     */
    static DuplicateResultsActivity scan(MainActivity main, int categoryId) throws Exception {
        // The scan opens the results activity asynchronously, so peek, which leaves the intent
        // queued, is polled first, and get then takes the intent.
        main.findViewById(categoryId).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(DuplicateResultsActivity.class.getName(), results.getComponent().getClassName());
        return Robolectric.buildActivity(DuplicateResultsActivity.class, results).setup().get();
    }

    static RecyclerView list(Activity results) {
        return results.findViewById(R.id.recyclerView);
    }

    static CheckBox checkBox(Activity results, int position) {
        // Only bound view holders can be found, so the position must be laid out; the tall h2000dp
        // screen keeps every row bound.
        return list(results).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checked);
    }

    static View dialogButton(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void scanShowsGroupsOfExactDuplicatesForReview() throws Exception {
        // a.jpg and b.jpg share one 4000-byte content, other.jpg has that size but a different
        // seed, and x.png and y.png share 100 bytes.
        byte[] photo = bytes(4000, 1);
        write(storage, "DCIM/a.jpg", photo);
        write(storage, "Pictures/b.jpg", photo);
        write(storage, "Pictures/other.jpg", bytes(4000, 2));
        write(storage, "x.png", bytes(100, 3));
        write(storage, "y.png", bytes(100, 3));
        main = startDashboard();

        DuplicateResultsActivity results = scan(main, R.id.linear_scan_images);

        List<String> shown = texts(results.getWindow().getDecorView());
        // Each 4000-byte file shows as 3.91 KB (4000 / 1024). The summary counts the checked
        // files, b.jpg and y.png: 4100 bytes, shown as 4 KB.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Scan Duplicate Images", "Group 1", "Group 2",
                "a.jpg", "b.jpg", "x.png", "y.png", new File(storage, "DCIM/a.jpg").getPath(), "3.91 KB", "100 Byte(s)", "(2 File(s), 4 KB size)")));
        assertFalse(shown.contains("other.jpg"));
        // Six items for four files: positions 1-2 and 4-5 are the two groups' files, and in each
        // group the first file is left unchecked and the second checked.
        assertEquals(6, list(results).getAdapter().getItemCount());
        assertFalse(checkBox(results, 1).isChecked());
        assertTrue(checkBox(results, 2).isChecked());
        assertFalse(checkBox(results, 4).isChecked());
        assertTrue(checkBox(results, 5).isChecked());

        // Unchecking b.jpg leaves only y.png counted, 1 file of 100 bytes; unchecking y.png brings
        // the summary to zero, and Delete Now then refuses with a toast.
        checkBox(results, 2).performClick();
        assertTrue(texts(results.getWindow().getDecorView()).contains("(1 File(s), 100 Byte(s) size)"));
        checkBox(results, 5).performClick();
        assertTrue(texts(results.getWindow().getDecorView()).contains("(0 File(s), 0 Byte(s) size)"));
        results.findViewById(R.id.deleteNow).performClick();
        assertEquals("Cannot delete, all items are unchecked", ShadowToast.getTextOfLatestToast());

        // Tapping a file opens it through the chooser.
        list(results).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The file is offered through a chooser that wraps a view intent carrying a content URI
        // from the app's FileProvider, mapped under its external path.
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.lorlatec.storage.cleaner.provider/external/DCIM/a.jpg", view.getData().toString());
    }

    @Test
    public void deleteRemovesTheCheckedCopies() throws Exception {
        // Both copies hold the same content; only Download/a.mp3 is expected to be checked and
        // removed.
        File keep = write(storage, "Music/a.mp3", bytes(5000, 7));
        File copy = write(storage, "Download/a.mp3", bytes(5000, 7));
        main = startDashboard();
        DuplicateResultsActivity results = scan(main, R.id.linear_scan_audio);

        results.findViewById(R.id.deleteNow).performClick();
        // OK in the confirmation dialog starts the delete; the wait holds until the copy is gone
        // and the next dialog reports one file removed.
        dialogButton(R.id.okButton).performClick();
        waitUntil(() -> !copy.exists() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1\n File Removed"));

        assertTrue(keep.exists());
        // OK on that report finishes the results screen with RESULT_OK, after which the
        // dashboard's pager goes back to its first page.
        dialogButton(R.id.okButton).performClick();
        assertTrue(results.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
        FixedViewPager pager = main.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getCurrentItem() == 0);
    }

    @Test
    public void deniedStorageIsAskedForAgainOnlyFromAScanButton() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Denying both permissions must not set off a new request by itself: the last request
        // stays the same object.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        // Tapping a scan category asks again, which shows up as a new request object.
        main.findViewById(R.id.linear_scan_images).performClick();
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void pagerTakesSwipesOnlyWhilePagingIsOn() throws Exception {
        main = startDashboard();
        FixedViewPager pager = main.findViewById(R.id.viewpager);
        // A press at (200, 200), then a move 100 px to the left 10 ms later.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0);
        MotionEvent drag = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0);
        // As the dashboard leaves it, the pager neither consumes the press nor intercepts the
        // drag.
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onInterceptTouchEvent(drag));

        pager.setPagingEnabled(true);
        // With paging on, the press is handled, and interception starts only once the move shows a
        // drag.
        assertTrue(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        assertTrue(pager.onInterceptTouchEvent(drag));
    }

    /**
     * Opens the results of one category and taps its first file; returns what the chooser views.
     */
    static Intent tapFirstFile(MainActivity main, int categoryId) throws Exception {
        FixedViewPager pager = main.findViewById(R.id.viewpager);
        // Waiting for page 0 makes sure an earlier scan has brought the dashboard back to its
        // first page before the next category is tapped.
        waitUntil(() -> pager.getCurrentItem() == 0);
        DuplicateResultsActivity results = scan(main, categoryId);
        // Position 1 is the first file under the first group.
        list(results).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chooser carries the view intent in EXTRA_INTENT; that inner intent is returned.
        return shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void audioVideoAndOtherFilesOpenWithAReadGrant() throws Exception {
        // Each pair has the same 10 bytes, so the audio, video and Others scans each find one
        // group.
        for (String name : new String[]{"Music/a.mp3", "Music/b.mp3", "Movies/a.mp4", "Movies/b.mp4", "Download/a.zip", "Download/b.zip"}) {
            write(storage, name, bytes(10, 1));
        }
        main = startDashboard();

        for (int category : new int[]{R.id.linear_scan_audio, R.id.linear_scan_video, R.id.linear_scanall}) {
            Intent view = tapFirstFile(main, category);
            // Every category must hand out a content URI with FLAG_GRANT_READ_URI_PERMISSION set,
            // so the app that views the file can read it.
            assertEquals(view.getData().toString(), "content", view.getData().getScheme());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void stopReturnsToTheDashboard() throws Exception {
        // Enough files of one size that the scan is still comparing when Stop is pressed.
        for (int i = 0; i < 100; i++) {
            // 100 videos of 4000 bytes with distinct seeds: all the same size, none the same
            // content, so the scan has many pairs to compare and no group to show.
            write(storage, "Movies/v" + i + ".mp4", bytes(4000, i));
        }
        // The kite pair gives the later images scan one group, so its results open.
        write(storage, "Camera/kite.jpg", bytes(1200, 1));
        write(storage, "Backup/kite.jpg", bytes(1200, 1));
        main = startDashboard();
        FixedViewPager pager = main.findViewById(R.id.viewpager);
        main.findViewById(R.id.linear_scan_video).performClick();
        // Page 1 is the scanning page, shown while a scan runs.
        waitUntil(() -> pager.getCurrentItem() == 1);

        main.findViewById(R.id.stopScanning).performClick();
        waitUntil(() -> pager.getCurrentItem() == 0);
        // The sleep gives the stopped scan time to go on; idling then runs whatever it posted, and
        // still no results activity may have been started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Stop, then another category while the stopped scan is still comparing: only the new
        // scan opens its results, once.
        main.findViewById(R.id.linear_scan_video).performClick();
        waitUntil(() -> pager.getCurrentItem() == 1);
        main.findViewById(R.id.stopScanning).performClick();
        waitUntil(() -> pager.getCurrentItem() == 0);
        // scan takes the intent for the images results, so the later null check shows the stopped
        // video scan started nothing more.
        scan(main, R.id.linear_scan_images);
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The groups getDuplicates finds for one extension key, as sorted file names.
     */
    List<List<String>> groups(String extension) {
        List<List<String>> groups = new ArrayList<>();
        // getDuplicates maps a key to groups of files; names are sorted within each group so order
        // there does not matter, but group order follows the HashMap. For a key with no entry it
        // returns null, as the last test shows.
        HashMap<Long, ArrayList<File>> found = main.getDuplicates(extension);
        for (ArrayList<File> files : found.values()) {
            List<String> names = new ArrayList<>();
            for (File file : files) {
                names.add(file.getName());
            }
            names.sort(null);
            groups.add(names);
        }
        return groups;
    }

    @Test
    public void exactMatchingComparesTheWholeContent() throws Exception {
        // The small and other pairs share the size 3000 but differ in content, while the large
        // pair is an exact 4000-byte match.
        write(storage, "small1.txt", bytes(3000, 1));
        write(storage, "small2.txt", bytes(3000, 1));
        write(storage, "other1.txt", bytes(3000, 2));
        write(storage, "other2.txt", bytes(3000, 2));
        write(storage, "large1.doc", bytes(4000, 1));
        write(storage, "large2.doc", bytes(4000, 1));
        byte[] end = bytes(4000, 1);
        // end2 differs from end1 only at index 3950, near the end, so only a comparison that
        // reaches that byte keeps them apart.
        end[3950] = 0;
        write(storage, "end1.pdf", bytes(4000, 1));
        write(storage, "end2.pdf", end);
        // Same size, every byte different, all of them outside ASCII.
        byte[] high1 = new byte[4000];
        byte[] high2 = new byte[4000];
        // Every byte is 0x80 in one file and 0x81 in the other.
        Arrays.fill(high1, (byte) 0x80);
        Arrays.fill(high2, (byte) 0x81);
        write(storage, "high1.xml", high1);
        write(storage, "high2.xml", high2);
        // Same size, different seeds: equal length alone must not make a group.
        write(storage, "size1.html", bytes(200, 1));
        write(storage, "size2.html", bytes(200, 2));
        main = startDashboard();

        // Two pairs of one size but different content stay two groups.
        assertEquals(new HashSet<>(Arrays.asList(Arrays.asList("small1.txt", "small2.txt"), Arrays.asList("other1.txt", "other2.txt"))),
                new HashSet<>(groups("txt")));
        assertEquals(Arrays.asList(Arrays.asList("large1.doc", "large2.doc")), groups("doc"));
        // No group for pdf, xml or html, because each pair differs somewhere.
        assertTrue(groups("pdf").isEmpty());
        assertTrue(groups("xml").isEmpty());
        assertTrue(groups("html").isEmpty());
    }

    @Test
    public void filesAreSortedByTheirWholeExtension() throws Exception {
        for (String name : new String[]{"a.jpeg", "b.jpeg", "c.docx", "d.docx", "E.JPG", "F.JPG", "g.zip", "h.zip"}) {
            // jpeg files get seed 1 and all the others seed 2, so the two files of each extension
            // are identical.
            write(storage, "files/" + name, bytes(10, name.endsWith("jpeg") ? 1 : 2));
        }
        main = startDashboard();

        // "jpeg" is its own key, not merged with "jpg", and "docx" is not merged with "doc"; nor
        // is the upper-case JPG pair found under "jpg".
        assertEquals(Arrays.asList(Arrays.asList("a.jpeg", "b.jpeg")), groups("jpeg"));
        assertTrue(groups("jpg").isEmpty());
        assertEquals(Arrays.asList(Arrays.asList("c.docx", "d.docx")), groups("docx"));
        assertTrue(groups("doc").isEmpty());
        // Zip files are kept under their category label, which the Others scan asks for.
        assertEquals(Arrays.asList(Arrays.asList("g.zip", "h.zip")), groups("Zip Files"));
        // Zip files appear only under the label key; the plain extension has no entry at all.
        assertNull(main.getDuplicates("zip"));
    }
}
