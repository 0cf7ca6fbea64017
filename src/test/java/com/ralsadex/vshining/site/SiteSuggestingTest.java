/*
 * Checks the suggest-sites screen against a local server. A URL made only of blanks leaves the
 * send button off. A real URL is sent after a token is fetched, and on success the screen shows
 * the success toast and closes, while the server records the suggestion in
 * FeedbackHost.SUGGESTIONS. A refused token, or a server that is down, shows the failure toast and
 * keeps the screen open. Replies arrive off the main thread, so the tests poll with waitUntil
 * while they run the main looper. Every screen they open is destroyed after the test.
 */
package com.ralsadex.vshining.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.FeedbackHost;
import server.LocalServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SiteSuggestingTest {
    /**
     * The screen opened by the latest call to type(); the waiting lambdas read it.
     */
    private SuggestSitesActivity activity;
    /**
     * Every screen opened during the test, kept so that closeScreens can destroy each one.
     */
    private final List<ActivityController<SuggestSitesActivity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The server is started before each test, and a test that stops it starts it again in
        // finally.
        LocalServer.start();
    }

    /** Closes this test's screens, so that they stop listening for the next test's results. */
    @After
    public void closeScreens() {
        for (ActivityController<SuggestSitesActivity> screen : screens) {
            screen.destroy();
        }
    }

    /**
     * Polls up to 250 times, 20 ms apart, which is about five seconds, and runs posted main-thread
     * tasks each time. It returns quietly on timeout, so the assertion that follows is what
     * reports a failure.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen and types the URL into the focused field; returns the send button. */
    private Button type(String url) {
        // Each call opens a new screen and records it so it can be destroyed after the test.
        ActivityController<SuggestSitesActivity> screen = Robolectric.buildActivity(SuggestSitesActivity.class).setup();
        screens.add(screen);
        activity = screen.get();
        EditText urlEdit = activity.findViewById(R.id.edit_url);
        // The field is made the focused view before the text is typed, as the helper's comment
        // says.
        shadowOf(activity).setCurrentFocus(urlEdit);
        urlEdit.setText(url);
        return activity.findViewById(R.id.btn_send);
    }

    @Test
    public void sendsOnlyAUrlFetchingATokenFirstAndClosesWithTheToast() throws Exception {
        // A URL of blanks alone leaves the send button disabled.
        assertFalse(type("   ").isEnabled());
        Button send = type("https://videos.example/new");
        assertTrue(send.isEnabled());
        send.performClick();
        System.gc();
        // On success the screen closes itself, so the test waits for it to be finishing.
        waitUntil(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(FeedbackHost.SUGGESTIONS.contains("https://videos.example/new"));
    }

    @Test
    public void aRefusedOrUnsentSuggestionShowsTheFailureToast() throws Exception {
        // A stored token the server never issued makes the server refuse the suggestion, so the
        // screen shows the failure toast, stays open, and the URL is not recorded.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "token_key", "never-issued");
        type("https://refused.example").performClick();
        System.gc();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(FeedbackHost.SUGGESTIONS.contains("https://refused.example"));

        // With the server stopped the request cannot be sent; this is the second toast of the
        // test, so the wait is for a count of 2.
        LocalServer.stop();
        try {
            type("https://unsent.example").performClick();
            waitUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        } finally {
            LocalServer.start();
        }
    }
}
