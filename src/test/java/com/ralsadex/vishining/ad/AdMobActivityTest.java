/*
 * Robolectric test that starts the ad screen and checks the log lines its ad views write: a banner
 * loads and resumes, three native ads are created, and the retry button loads an interstitial and
 * shows it.
 */
package com.ralsadex.vishining.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gotube.video.downloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobActivityTest {

    @Test
    public void loadsBannerAndThreeNativeAdsAndRetryShowsInterstitial() {
        AdMobActivity activity = Robolectric.setupActivity(AdMobActivity.class);
        assertEquals("loadAd|resume|", messages("AdView"));
        assertEquals(3, ShadowLog.getLogsForTag("NativeExpressAdView").size());
        // Runs the pending main-looper tasks before the retry click.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.retry_button).performClick();
        assertEquals("loadAd|show YOUR_PLACEMENT_ID, loaded: true|", messages("InterstitialAd"));
    }

    /**
     * Joins every message logged under the tag, each followed by a bar, and cuts any message that
     * starts with loadAd down to just loadAd so request details don't affect the match; two lines
     * give "loadAd|resume|".
     */
    private static String messages(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg.replaceFirst("^loadAd.*", "loadAd")).append('|');
        }
        return out.toString();
    }
}
