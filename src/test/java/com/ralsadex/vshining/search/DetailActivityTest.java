/*
 * Exercises DetailActivity, the in-app browser for one site page, under Robolectric: finding a
 * track while the page loads and downloading the chosen stream, the title bar and progress that
 * follow the page, back and home, and the probe script run on pornicom pages. WebView callbacks
 * are invoked by hand through the shadow, and background work is waited for by sleeping in real
 * time while the main looper advances. A download is followed end to end, from the options dialog
 * through the finished file to its row in DownloadActivity.
 */
package com.ralsadex.vshining.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.vshining.manager.DownloadActivity;
import com.ralsadex.vshining.video.pornicom.PornicomJsBridge;
import com.ralsadex.wink.DownloadManager;
import com.ralsadex.wink.request.DownloadInfo;
import com.ralsadex.wink.util.HttpClientHolder;
import com.squareup.okhttp.Request;

import gotube.video.downloader.pro.R;
import server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sleeps and advances the main looper in 50 ms steps, so background threads get real time and
     * their posted results run; idle(120) takes three steps, at 0, 50 and 100, or 150 ms in all.
     */
    static void idle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A connected Wi-Fi network is set before the activity is built, so it starts with a
     * connection.
     */
    private DetailActivity open(String url) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("url", url)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void findsTheTrackOnThePageAndDownloadsTheChosenStream() throws Exception {
        LocalServer.start();
        DetailActivity activity = open("https://soundcloud.com/artist-2/mus002");
        WebView web = activity.findViewById(R.id.web_view);
        View download = activity.findViewById(R.id.download);

        // Handing the page's API request to the WebViewClient is what lets the activity find the
        // track, after which the download button shows.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://api-v2.soundcloud.com/me?client_id=k1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Waits up to 60 rounds of about 50 ms, some 3 seconds, for the progress dialog to be
        // replaced by the options dialog.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            idle(50);
        }
        Dialog options = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, which picks the offered stream.
        options.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());
        // The badge counts downloads still running, so it shows 1 now and is gone once the file
        // has finished.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.download_count));

        List<DownloadInfo> downloads = DownloadManager.getInstance().getDownloads();
        DownloadInfo info = downloads.get(downloads.size() - 1);
        // Waits up to 100 rounds, about 5 seconds, for the download to finish.
        for (int i = 0; i < 100 && info.isUnfinished(); i++) {
            idle(50);
        }
        // The same address is fetched once more, and its bytes must equal the saved file's.
        byte[] served = HttpClientHolder.getInstance().newCall(new Request.Builder()
                .url(info.getResource().url).build()).execute().body().bytes();
        assertArrayEquals(served, Files.readAllBytes(info.getFile().toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.download_count).getVisibility());

        activity.findViewById(R.id.detail_download).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), list.getComponent().getClassName());
        DownloadActivity shown = Robolectric.buildActivity(DownloadActivity.class, list).setup().get();
        ListView listView = (ListView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The newest download is the list's last row.
        View row = listView.getAdapter().getView(listView.getCount() - 1, null, listView);
        assertEquals("Piano etude in C", text(row, android.R.id.text1));
        assertEquals("Done", text(row, android.R.id.text2));
    }

    @Test
    public void titleBarFollowsThePageAndBackWalksItsHistory() {
        DetailActivity activity = open("https://soundcloud.com/artist-1");
        View screen = activity.getWindow().getDecorView();
        WebView web = activity.findViewById(R.id.web_view);
        ProgressBar progress = activity.findViewById(R.id.progress);
        // A progress of 40 is mirrored on the progress bar and makes it visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Jazz trio live");
        assertEquals("Jazz trio live", text(screen, R.id.detail_search));

        // Tapping the title opens SearchActivity, and the page title is among its extras.
        activity.findViewById(R.id.detail_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getExtras().toString().contains("Jazz trio live"));

        // Loading a second page adds a history step, so the first back returns to the artist page
        // and only the second back finishes.
        web.loadUrl("https://soundcloud.com/artist-1/mus004");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("https://soundcloud.com/artist-1", web.getUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        DetailActivity other = open("https://soundcloud.com/artist-2");
        other.findViewById(R.id.detail_home).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pornicomPageRunsItsProbeScriptAndShowsTheFoundVideo() {
        DetailActivity activity = open("https://www.pornicom.com/videos/9/x/");
        WebView web = activity.findViewById(R.id.web_view);
        // On opening such a page the activity runs a script that calls back pi_handler.probeVideo.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("pi_handler.probeVideo"));
        ((PornicomJsBridge) shadowOf(web).getJavascriptInterface("pi_handler")).probeVideo("https://www.pornicom.com/videos/9/x/",
                "{\"mime\":\"video/mp4\",\"url\":\"https://c.example/9.mp4\"}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download).getVisibility());
    }
}
