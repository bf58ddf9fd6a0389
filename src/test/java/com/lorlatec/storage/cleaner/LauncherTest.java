/*
 * Runs under Robolectric with the app's manifest. The test resolves the launcher entries, builds
 * each activity through setup and collects its visible texts with TestSupport.texts. It passes
 * only when every entry's label appears among the texts of its own screen.
 */
package com.lorlatec.storage.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as a phone's launcher does: every MAIN/LAUNCHER activity of the manifest,
 * resolved through PackageManager, is started and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void everyLauncherEntryStartsAndShowsItsScreen() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = packageManager.queryIntentActivities(launcher, 0);
        // Exactly five launcher entries are expected; adding or removing one fails here before any
        // screen starts.
        assertEquals(5, entries.size());
        for (ResolveInfo entry : entries) {
            ActivityInfo info = entry.activityInfo;
            String label = info.loadLabel(packageManager).toString();
            // Each activity gets the launcher intent aimed at its own class, as when its icon is
            // tapped.
            Intent intent = new Intent(launcher).setClassName(info.packageName, info.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            // setup drives the activity to resumed and visible, so the decor view holds the
            // laid-out screen.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            List<String> shown = TestSupport.texts(activity.getWindow().getDecorView());
            System.out.println("== " + label + " (" + info.name + ")");
            System.out.println("   " + shown);
            // The label has to match one of the shown texts exactly, for example a title bar
            // showing it.
            assertTrue(label + " shows " + shown, shown.contains(label));
        }
    }
}
