/*
 * Robolectric tests that feed data-only pushes to the messaging service and check which
 * notification appears and which intent a tap on it fires, along with the update dialog and the
 * token handling. push turns alternating key/value arguments into a RemoteMessage, and tapOpens
 * clears notifications first so that the first one shown is the one just posted. The extra field
 * is a single-quoted JSON-like object that names a target class or action, plus params that become
 * intent extras.
 */
package com.ralsadex.vshining.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.search.SearchActivity;
import com.wcc.framework.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FcmMessageHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Pushes the message; the intent that tapping its notification opens, or null when none is shown. */
    private Intent tapOpens(String... pairs) {
        notifications.cancelAll();
        push(pairs);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Gives null when nothing was posted; otherwise the intent saved behind the first
        // notification's content PendingIntent.
        return shown.isEmpty() ? null : shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    private void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments come in key/value pairs: "a","b","c","d" becomes {a=b, c=d}.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // A fresh service instance is created and set up for each push.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("push", data));
    }

    @Test
    public void pushedBrowserMessageOpensSearchOnItsUrl() {
        // A browser push aimed at the search screen maps params.url to the keyword extra, sets
        // intent_auto_search, and passes from through unchanged.
        Intent opens = tapOpens("data_type", "browser", "title", "Hot", "message", "Watch",
                "extra", "{'class':'" + SearchActivity.class.getName() + "','params':{'url':'https://m.youtube.com/watch?v=abc','from':'push'}}");
        assertEquals("Hot", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        assertEquals(SearchActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://m.youtube.com/watch?v=abc", opens.getStringExtra("keyword"));
        assertTrue(opens.getBooleanExtra("intent_auto_search", false));
        assertEquals("push", opens.getStringExtra("from"));
    }

    @Test
    public void eachShownMessageOpensItsOwnUrl() {
        String extra = "{'class':'" + SearchActivity.class.getName() + "','params':{'url':'https://a.example/";
        tapOpens("data_type", "browser", "extra", extra + "1'}}");
        // Both notifications must remain after the second push, each opening its own url, so the
        // second must not replace the first.
        SystemClock.sleep(1000);
        push("data_type", "browser", "extra", extra + "2'}}");
        Set<String> opens = new HashSet<>();
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            opens.add(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("keyword"));
        }
        assertEquals(new HashSet<>(Arrays.asList("https://a.example/1", "https://a.example/2")), opens);
    }

    @Test
    public void versionMessageShowsUpdateDialogThatOpensTheLink() {
        // An application push carrying version info opens the main screen; building the screen
        // with that intent shows a dialog whose positive button starts a VIEW intent whose data is
        // browser_url, not market_url.
        Intent opens = tapOpens("data_type", "application", "extra", "{'class':'" + MainActivity.class.getName()
                + "','params':{'version':2,'package':'com.android.vending','market_url':'market://details?id=x',"
                + "'browser_url':'https://play.google.com/store/apps/details?id=x'}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=x", link.getDataString());
    }

    @Test
    public void newTokenSubscribesTopicsAndIsSaved() {
        // The subscriber id is set before the refresh because the expected country topic depends
        // on it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("250011234567890");
        Robolectric.buildService(AppFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // containsAll allows topics beyond these five.
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(
                Arrays.asList("global", "channel_google", "version_1", "lang_en", "country_RU")));
        // The refreshed token must be stored under FCM_TOKEN.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferenceUtils.getString(app, "FCM_TOKEN"));
    }

    @Test
    public void messageKindsAndRejects() {
        String main = MainActivity.class.getName();
        // Accepted shapes: a class for application, an action for browser, and business with an
        // empty extra, which falls back to the main screen.
        assertEquals(main, tapOpens("data_type", "application", "extra", "{'class':'" + main + "'}")
                .getComponent().getClassName());
        assertEquals("com.example.OPEN", tapOpens("data_type", "browser", "extra", "{'action':'com.example.OPEN'}")
                .getAction());
        assertEquals(main, tapOpens("data_type", "business", "extra", "{}").getComponent().getClassName());

        // Each of these shows no notification: no data_type, no extra, an extra with neither class
        // nor action, and a browser extra that has params but no target.
        assertNull(tapOpens("extra", "{'class':'" + main + "'}"));
        assertNull(tapOpens("data_type", "application"));
        assertNull(tapOpens("data_type", "application", "extra", "{'launch':'new'}"));
        assertNull(tapOpens("data_type", "browser", "extra", "{'params':{'url':'https://a.example'}}"));
    }
}
