/*
 * Drives the settings screen through real clicks and checks what each click leads to. The
 * Wi-Fi-only box is saved and read back by a new screen. The about and notice rows open their
 * screens. Picking the download folder asks for storage permission, saves the Downloads path and
 * shows it once settings resumes. Picking a region saves its MCC, restarts the main screen and
 * moves the check mark. Each step reads the next started activity from Robolectric's shadow and
 * then builds that activity from the same intent, so the test follows the same path a user would.
 */
package com.ralsadex.vshining.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.vshining.main.CommonParams;
import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.util.RegionPrefs;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Takes the next activity that from started, asserts it is the given class, and builds and
     * sets up that activity from the same intent so the test can click inside it. If nothing was
     * started, the intent is null and the call throws.
     */
    private static <T> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    @Test
    public void wifiOnlyStaysOffAfterReopeningAndAboutShowsVersion() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The box starts checked, matching the true default that the test passes when it reads
        // "wifi_status".
        assertTrue(((CheckBox) settings.findViewById(R.id.item_check)).isChecked());
        settings.findViewById(R.id.checkbox_container).performClick();
        assertFalse(PreferenceUtils.getBoolean(settings, "wifi_status", true));
        // A fresh screen reads the saved false back, which shows that the setting survives
        // reopening and is not just a view state.
        SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(((CheckBox) reopened.findViewById(R.id.item_check)).isChecked());

        reopened.findViewById(R.id.about_container).performClick();
        AboutActivity about = next(reopened, AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        reopened.findViewById(R.id.notice_container).performClick();
        next(reopened, NoticeActivity.class);
    }

    @Test
    public void downloadsFolderAsksForStorageAndShowsInSettings() {
        // The controller is kept so the same screen can be paused and resumed later, which is when
        // it reloads the path text.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.path_container).performClick();
        SettingPathActivity path = next(settings, SettingPathActivity.class);
        // External storage is reported as mounted before the default folder is picked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // asked again after an earlier denial
        shadowOf(path.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Clicking the default folder asks for the storage permission with request code 1000.
        path.findViewById(R.id.default_path).performClick();
        assertEquals(1000, shadowOf(path).getLastRequestedPermission().requestCode);
        // The grant is recorded on the shadow application so later permission checks pass, and
        // then the result is delivered by calling the callback by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        path.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The expected value is the absolute path of the public Downloads directory, saved under
        // "download_path".
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        assertEquals(downloads, PreferenceUtils.getString(path, "download_path"));
        // The path text is checked only after pause and resume, so settings must refresh it when
        // it comes back.
        controller.pause().resume();
        assertEquals(downloads, ((TextView) settings.findViewById(R.id.item_path_des)).getText().toString());
    }

    @Test
    public void pickingRegionSavesMccAndRestartsMainScreen() {
        // MCC 404 is stored first, so the region list should open with India checked.
        RegionPrefs.setRegion(404, RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.content_location_layout).performClick();
        ContentLocationActivity regions = next(settings, ContentLocationActivity.class);
        RecyclerView list = regions.findViewById(R.id.recycle_view);
        assertEquals("India", checkedRow(list));

        // Tapping the row at position 2 picks Brazil, which is saved as mcc "724" in the common
        // request params; the screen then finishes and starts the main screen.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("724", CommonParams.buildCommonParams(regions).get("mcc"));
        assertTrue(regions.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(regions).getNextStartedActivity().getComponent().getClassName());
        // Forcing a layout rebinds the visible rows so the check mark moves to the new region.
        list.layout(0, 0, 480, 2000);
        assertEquals("Brazil", checkedRow(list));
    }

    /**
     * Joins the names of every checked visible row, so the result is an empty string when no row
     * is checked and two names run together when two are, which lets one equality check prove that
     * exactly one row is checked.
     */
    private static String checkedRow(RecyclerView list) {
        String checked = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.item_check)).isChecked()) {
                checked += ((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText();
            }
        }
        return checked;
    }
}
