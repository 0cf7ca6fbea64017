/*
 * Checks that splash subscribes to a messaging topic and asks for two permissions after two
 * seconds. It also checks that when even one of them is denied, splash finishes with a toast and
 * does not open the main screen.
 */
package com.ralsadex.vshining.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {

    @Test
    public void deniedPermissionFinishesWithoutMainScreen() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Setting up splash subscribes the device to the "version_1" topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("version_1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of clock time splash asks for permissions with request code 100.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);

        // One denial among the two results is enough to make splash finish.
        splash.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        shadowOf(splash).getNextStartedActivity(); // the permission request
        // No activity follows the permission request, so the main screen never opened.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("permissions are needed"));
    }
}
