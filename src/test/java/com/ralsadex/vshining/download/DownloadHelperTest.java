/*
 * Robolectric tests that drive DownloadHelper from the download screen against a local server and
 * check the toast or confirmation dialog that each case produces. The helpers fake the active
 * network, build an mp3 Video holding one resource, call the helper and read the newest toast, and
 * press a dialog button while returning the dialog's text. The tests cover repeat downloads into a
 * chosen folder, a path that can't be written, no network, the mobile-data prompt tied to the
 * wifi_status preference, and a request made from the application context.
 */
package com.ralsadex.vshining.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ralsadex.vshining.manager.DownloadActivity;
import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoSource;
import com.ralsadex.wink.DownloadManager;
import com.ralsadex.wink.request.DownloadInfo;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;
import server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Prompting is switched on before each test because the mobile-data tests expect a
        // confirmation dialog.
        DownloadHelper.setPromptEnabled(true);
        activity = Robolectric.setupActivity(DownloadActivity.class);
    }

    /**
     * A negative type clears the active network so the device looks offline; any other value
     * installs a connected NetworkInfo of that type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static MediaResource resource(String name) {
        Video video = new Video(VideoSource.soundcloud);
        video.title = name;
        MediaResource resource = new MediaResource(video);
        resource.url = "https://cf-media.sndcdn.com/" + name + ".128.mp3";
        resource.ext = "mp3";
        video.addResource(resource);
        return resource;
    }

    /** Hands the resource to DownloadHelper and tells the toast it gave, if any. */
    private String download(MediaResource resource) {
        // Clearing earlier toasts means a null return shows that this call produced no toast.
        ShadowToast.reset();
        DownloadHelper.downloadVideoResource(activity, resource.getVideo(), resource);
        // Idling lets posted callbacks run, so their toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the latest dialog's message before the click; the 200 ms idle afterwards lets the work
     * posted by the click run.
     */
    private String confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return message;
    }

    @Test
    public void downloadsIntoTheChosenFolderAndToastsEachAnswer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        File folder = new File(app.getFilesDir(), "chosen");
        PreferenceUtils.putString(app, "download_path", folder.getPath());
        MediaResource resource = resource("codes");
        // The first request toasts success, and a second request made while the first is still
        // running toasts download_again.
        assertEquals(app.getString(R.string.toast_download_success), download(resource));
        assertEquals(app.getString(R.string.toast_download_again), download(resource));
        List<DownloadInfo> downloads = DownloadManager.getInstance().getDownloads();
        DownloadInfo info = downloads.get(downloads.size() - 1);
        // Polls up to 100 times at 50 ms, about five seconds in all, for the download to finish
        // before the file is checked.
        for (int i = 0; i < 100 && info.isUnfinished(); i++) {
            Thread.sleep(50);
        }
        assertEquals(new File(folder, "codes.mp3"), info.getFile());
        // The test expects the saved file to be exactly 64 * 1024 = 65536 bytes.
        assertEquals(64 * 1024, info.getFile().length());
        // Once the file exists, a third request is told it was already downloaded.
        assertEquals(app.getString(R.string.toast_download_already), download(resource));

        // With the folder moved under /proc, the test expects the no-space toast.
        PreferenceUtils.putString(app, "download_path", "/proc/gotube");
        assertEquals(app.getString(R.string.toast_fail_space), download(resource("full")));
        network(-1);
        // DownloadManager itself returns ERROR_NO_NETWORK when offline, and the helper turns that
        // result into the no-network toast.
        assertEquals(DownloadManager.ERROR_NO_NETWORK, DownloadManager.getInstance().download(resource("offline")));
        assertEquals(app.getString(R.string.toast_fail_none_network), download(resource("offline")));
    }

    @Test
    public void asksBeforeMobileDataWhileWifiOnlyIsOnAndRemindsOnceWhenOff() {
        network(ConnectivityManager.TYPE_MOBILE);
        // With wifi_status at its default of true, mobile data brings up a confirmation dialog
        // instead of a toast; button2 declines, which leaves no toast and the preference
        // unchanged.
        assertNull(download(resource("mobile1")));
        assertEquals(app.getString(R.string.tip_download_confirm), confirm(android.R.id.button2));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceUtils.getBoolean(app, "wifi_status", true));

        // Accepting with button1 starts the download and stores false in wifi_status.
        assertNull(download(resource("mobile1")));
        confirm(android.R.id.button1);
        assertEquals(app.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.getBoolean(app, "wifi_status", true));

        // After that, the next download shows a remind dialog once, and the one after it goes
        // straight to the success toast.
        assertNull(download(resource("mobile2")));
        assertEquals(app.getString(R.string.tip_download_remind), confirm(android.R.id.button1));
        assertEquals(app.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.toast_download_success), download(resource("mobile3")));
    }

    @Test
    public void resourceFromTheAppContextAsksOnTheScreenShown() {
        network(ConnectivityManager.TYPE_MOBILE);
        final int[] answer = {1};
        // A request made from the application context rather than an Activity returns false at
        // first but still shows the confirmation dialog; accepting it calls the callback with
        // error 0.
        assertFalse(DownloadHelper.downloadResource(app, new DownloadInfo(resource("app"), null),
                (info, error) -> answer[0] = error));
        assertEquals(app.getString(R.string.tip_download_confirm), confirm(android.R.id.button1));
        assertEquals(0, answer[0]);
    }
}
