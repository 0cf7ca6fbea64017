/*
 * Checks that the splash screen, once it has both permissions, starts the main screen after about
 * two seconds of clock time. It then checks that the main screen's pager has four tabs in a fixed
 * order. Main is built from the intent that splash started, so it runs as it would after a real
 * launch.
 */
package com.ralsadex.vshining.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralsadex.vshining.main.MainActivity;

import gotube.video.downloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensMainScreenWithItsFourTabs() {
        // Both permissions are granted beforehand, so splash has nothing to ask for and goes
        // straight on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper's clock by two seconds so the delayed start of the main screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        StringBuilder titles = new StringBuilder();
        // Joins each page title with '|', so the string checks both the count and the order of the
        // tabs.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        assertEquals("Video sites|Popular|Music|Comedy|", titles.toString());
    }
}
