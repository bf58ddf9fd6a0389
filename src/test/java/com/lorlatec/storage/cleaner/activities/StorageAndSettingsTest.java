/*
 * Covers the storage info screen and the large-file settings screen under Robolectric. The first
 * test feeds fake memory, storage and battery state and checks the numbers shown. The second
 * drives the size dialog through OK, cancel and invalid input, then checks that the value survives
 * a new activity. The third answers the document-tree picker with three URIs and checks that only
 * a removable card's root is accepted and stored.
 */
package com.lorlatec.storage.cleaner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlatec.storage.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StorageAndSettingsTest {

    @Test
    public void storageInfoShowsBatteryMemoryAndStorage() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1 GiB available means 3 of 4 used, shown as "75%".
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 1000 blocks with 250 free and 250 available: 750 of 1000 used, again "75%".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);

        Activity activity = Robolectric.buildActivity(StorageinfoActivity.class).setup().get();
        // A phone delivers the sticky battery state through the main looper once onCreate has
        // returned; Robolectric would deliver it inside registerReceiver, so it is sent now.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // Running the main looper delivers the queued broadcast, so the receiver has updated the
        // views before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("80%", text(activity, R.id.battery));
        // The temperature extra is in tenths of a degree: 312 is 31.2, shown as 31 followed by the
        // degree sign and C.
        assertEquals("31\u00B0C", text(activity, R.id.temperature));
        // Robolectric reports "robolectric" as the device model.
        assertEquals("robolectric", text(activity, R.id.phone_model));
        assertEquals("75%", text(activity, R.id.ram));
        assertEquals("75%", text(activity, R.id.storage));
    }

    @Test
    public void thresholdDialogStoresTheTypedSize() {
        Activity activity = Robolectric.buildActivity(LargeSettingActivity.class).setup().get();
        // Nothing is stored yet, so the field shows StorageAppPref's default of 10.
        assertEquals("10", text(activity, R.id.mbtext));

        activity.findViewById(R.id.mbtext).performClick();
        // The dialog's field starts out with the current value.
        assertEquals("10", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editkg)).getText().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editkg)).setText("25");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_setting).performClick();
        // OK stores the typed number and shows it in the field.
        assertEquals("25", text(activity, R.id.mbtext));

        activity.findViewById(R.id.mbtext).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editkg)).setText("99");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_setting).performClick();
        // Cancel closes the dialog without storing 99.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("25", text(activity, R.id.mbtext));

        // Text that is no number keeps the size.
        activity.findViewById(R.id.mbtext).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editkg)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_setting).performClick();
        // Empty text can't be parsed, so a toast is shown and the stored 25 stays.
        assertEquals("Please Enter a Number.", ShadowToast.getTextOfLatestToast());
        assertEquals("25", text(activity, R.id.mbtext));

        Activity again = Robolectric.buildActivity(LargeSettingActivity.class).setup().get();
        // A fresh activity reads the value back from preferences, which shows 25 was stored and
        // not only displayed.
        assertEquals("25", text(again, R.id.mbtext));
    }

    @Test
    public void sdCardAccessTakesOnlyARemovableCardRoot() {
        Activity activity = Robolectric.buildActivity(LargeSettingActivity.class).setup().get();
        CheckBox sdCard = activity.findViewById(R.id.issdcard);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // A tree whose document id is a volume id followed by an encoded ":" and nothing more,
        // which is that volume's root.
        String cardRoot = "content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A";
        pick(activity, sdCard, cardRoot);
        assertTrue(sdCard.isChecked());
        // Acceptance sets "sd_status1" to true and stores the tree URI under "sdCardUri".
        assertTrue(preferences.getBoolean("sd_status1", false));
        assertEquals(cardRoot, preferences.getString("sdCardUri", null));

        // Both are refused: the primary storage root, and a folder below the card's root instead
        // of the root itself.
        for (String refused : new String[]{
                "content://com.android.externalstorage.documents/tree/primary%3A",
                "content://com.android.externalstorage.documents/tree/1A2B-3C4D%3ADownload"}) {
            pick(activity, sdCard, refused);
            assertEquals("Please Select Right SD Card.", ShadowToast.getTextOfLatestToast());
            assertFalse(sdCard.isChecked());
            // With true as the default, this passes only if false was actually written, so a
            // refusal must store false and not merely skip the write.
            assertFalse(preferences.getBoolean("sd_status1", true));
        }
        // A restart shows the state that is stored.
        Activity again = Robolectric.buildActivity(LargeSettingActivity.class).setup().get();
        // The last pick was refused, so the stored false shows as unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.issdcard)).isChecked());
    }

    /**
     * Ticks the checkbox, presses the SD-card dialog's button and answers the tree picker.
     */
    private static void pick(Activity activity, CheckBox sdCard, String tree) {
        // Unticks first, so the next click ticks the box and brings up the SD-card dialog.
        if (sdCard.isChecked()) {
            sdCard.performClick();
        }
        sdCard.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_sd).performClick();
        // The dialog's OK starts the system picker for a document tree.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picked tree comes back as the result's data URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
