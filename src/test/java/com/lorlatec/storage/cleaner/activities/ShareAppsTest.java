/*
 * Tests the app-sharing screens against a fake package list of three packages, one of them a
 * system app, where only Notes has a launcher activity. The list is expected to show the two user
 * apps, to open Share_activtiy on a tap and to reload after that screen returns. The app screen is
 * expected to show the app's details, to share its APK through the app's content provider, and to
 * launch the app only when it has a launcher entry. Loading on background threads is awaited with
 * TestSupport.waitUntil.
 */
package com.lorlatec.storage.cleaner.activities;

import static com.lorlatec.storage.cleaner.TestSupport.texts;
import static com.lorlatec.storage.cleaner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;

import com.lorlatec.storage.cleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAppsTest {
    private PackageManager packageManager;

    @Before
    public void setUp() {
        // Runs before each test, so each test starts with these same three packages.
        packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        install("com.example.notes", "Notes", "2.1", 0);
        install("com.example.camera", "Camera Plus", "5.0", 0);
        // FLAG_SYSTEM marks Phone as a system app, which the list is expected to leave out.
        install("com.android.dialer", "Phone", "1.0", ApplicationInfo.FLAG_SYSTEM);
        // Notes can be launched; Camera Plus has no launcher activity.
        ComponentName notesMain = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(packageManager).addActivityIfNotPresent(notesMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(notesMain, launcher);
    }

    private void install(String packageName, String label, String version, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // sourceDir points into the files directory; the app screen is expected to show and share
        // this path.
        info.applicationInfo.sourceDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), packageName + ".apk").getPath();
        shadowOf(packageManager).installPackage(info);
    }

    private Activity startList() throws Exception {
        Activity list = Robolectric.buildActivity(ShareApkList_Activity.class).setup().get();
        ListView apps = list.findViewById(R.id.applist);
        // The list loads in the background; the wait lasts until the adapter is set and every row
        // is laid out, which tap relies on because it clicks child views by index.
        waitUntil(() -> apps.getAdapter() != null && apps.getChildCount() == apps.getAdapter().getCount());
        return list;
    }

    @Test
    public void listShowsTheUserAppsAndStaysCurrent() throws Exception {
        Activity list = startList();
        ListView apps = list.findViewById(R.id.applist);
        List<String> shown = texts(apps);
        // Two rows, Notes and Camera Plus, with the system app Phone left out.
        assertEquals(2, apps.getAdapter().getCount());
        assertTrue(shown.toString(), shown.contains("Notes") && shown.contains("2.1") && shown.contains("Camera Plus"));
        assertFalse(shown.contains("Phone"));

        ShadowActivity.IntentForResult opened = tap(list, "com.example.notes");
        // Request code 1 is the one the list uses to reload when Share_activtiy returns.
        assertEquals(1, opened.requestCode);
        assertEquals(Share_activtiy.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("com.example.notes", ((PackageInfo) opened.intent.getParcelableExtra("info")).packageName);

        // The app is uninstalled from its screen; coming back reloads the list.
        shadowOf(packageManager).removePackage("com.example.notes");
        // Delivering a result for the tap's own intent mimics Share_activtiy finishing; the list
        // must query the package manager again, so Notes goes and one row remains.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitUntil(() -> apps.getAdapter().getCount() == 1);
    }

    @Test
    public void appScreenSharesTheApkAndOpensTheApp() throws Exception {
        Activity screen = openAppScreen("com.example.notes");
        List<String> shown = texts(screen.getWindow().getDecorView());
        String apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.example.notes.apk").getPath();
        // The version shows as "Version:" followed by versionName, and the path is the sourceDir
        // set in install.
        assertTrue(shown.toString(), shown.contains("Notes") && shown.contains("Version:2.1") && shown.contains(apk));

        screen.findViewById(R.id.more_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The APK's absolute path follows "root" directly, its leading slash acting as the
        // separator.
        assertEquals(Uri.parse("content://com.lorlatec.storage.cleaner.provider/root" + apk), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        screen.findViewById(R.id.open_tv).performClick();
        Intent launch = shadowOf(screen).getNextStartedActivity();
        // Open is expected to start the component registered with Notes' launcher filter.
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launch.getComponent());

        Activity camera = openAppScreen("com.example.camera");
        camera.findViewById(R.id.open_tv).performClick();
        // Camera Plus has no launcher activity, so Open is expected to start nothing.
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    /**
     * Taps the app's row in the list and returns what the tap starts.
     */
    private static ShadowActivity.IntentForResult tap(Activity list, String packageName) {
        ListView apps = list.findViewById(R.id.applist);
        // Finds the row by adapter item but clicks the child at the same index; this holds only
        // while every row is laid out from the top, which startList waits for.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (((PackageInfo) apps.getAdapter().getItem(i)).packageName.equals(packageName)) {
                apps.getChildAt(i).performClick();
            }
        }
        // Null when no row matched, since nothing was started.
        return shadowOf(list).getNextStartedActivityForResult();
    }

    private Activity openAppScreen(String packageName) throws Exception {
        // Each call builds a fresh list, so the app screen gets exactly the intent the list would
        // send.
        Intent intent = tap(startList(), packageName).intent;
        return Robolectric.buildActivity(Share_activtiy.class, intent).setup().get();
    }
}
