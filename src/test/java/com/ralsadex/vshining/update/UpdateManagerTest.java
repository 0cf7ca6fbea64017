/*
 * Checks the in-app update flow. At start, main fetches the latest version from a local host. A
 * newer forced version shows a dialog that cannot be cancelled, and accepting it queues a download
 * whose id is saved under "tag_id". When the download completes, DownloadReceiver opens the
 * package installer. It does so only if the id is the saved one, the archive's package is this
 * app's, and its signature matches the installed one; the second test checks each of these cases.
 */
package com.ralsadex.vshining.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.ralsadex.vshining.main.MainActivity;
import com.wcc.framework.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import server.LocalServer;
import server.UpdateHost;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Package name of the app under test; archives must carry it to be installed.
     */
    private static final String PKG = "gotube.video.downloader.pro";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void readFileAgain() {
        // Clears the version response a test set, so it does not carry over into the next test.
        UpdateHost.latest = null;
    }

    /** Completes the download with an archive of that package and signature; what the receiver starts. */
    private ShadowDownloadManager.ShadowRequest request(long id) {
        // Looks up the queued request by id in the shadow download manager.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        return Shadow.extract(shadowOf(dm).getRequest(id));
    }

    /**
     * Marks download id as successful, registers archive info for the file at its destination with
     * the given package and signature, and sends the download-complete broadcast to a new
     * receiver. It returns the activity the receiver started, or null if it started none.
     */
    private Intent complete(long id, String pkg, String signature) {
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(request(id).getDestination().getPath(), archive);
        // The installed app's signature is fixed to "0a0b", so only archives signed "0a0b" match
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = new Signature[]{new Signature("0a0b")};
        new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionAtStartDownloadsAndInstallsIt() throws Exception {
        LocalServer.start();
        // Version code 2 is newer, and forceUpdate is true, which is why the dialog cannot be
        // cancelled.
        UpdateHost.latest = "{\"versionCode\":2,\"forceUpdate\":true,\"downloadUrl\":\"http://api.updatehost.example/apk/2.apk\"}";
        Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = null;
        // The version check answers off the main thread, so the test polls up to 100 times, 50 ms
        // apart, and runs main-thread work until a dialog shows.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog queued the download and saved its id under "tag_id"; -1 means
        // nothing was saved.
        long id = PreferenceUtils.getLong(app, "tag_id", -1L);
        assertEquals("http://api.updatehost.example/apk/2.apk", request(id).getUri().toString());

        // The right package and signature open the installer as a view of the APK mime type.
        Intent install = complete(id, PKG, "0a0b");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installerOpensOnlyForThisPackageWithItsSignatures() {
        UpdateManager manager = new UpdateManager(app);
        long id = manager.enqueueDownload(app, "http://api.updatehost.example/apk/2.apk");
        // The id is saved by hand here, because this test does not go through the dialog.
        PreferenceUtils.putLong(app, "tag_id", id);
        // A different package and a different signature each get no installer.
        assertNull(complete(id, "com.other.app", "0a0b"));
        assertNull(complete(id, PKG, "0c0d"));
        // A second download whose id is not the saved one is also ignored, even with the right
        // package and signature.
        long other = manager.enqueueDownload(app, "http://api.updatehost.example/apk/3.apk");
        assertNull(complete(other, PKG, "0a0b"));
    }
}
