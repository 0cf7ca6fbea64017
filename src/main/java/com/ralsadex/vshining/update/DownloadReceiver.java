/*
 * Listens for finished downloads and reacts only to the one whose id was saved under "tag_id".
 * Before acting, it finds the file's local path and reads the archive's package name and
 * signatures. These must match this app's installed package before a package-archive view intent
 * is started for the downloaded file. If any lookup fails, the receiver returns without starting
 * anything.
 */
package com.ralsadex.vshining.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.wcc.framework.util.PreferenceUtils;

import java.util.Arrays;

public class DownloadReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing id extra reads as 0 and an unset preference reads as -1, so a missing
            // extra and a missing stored id never match each other.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            long updateDownloadId = PreferenceUtils.getLong(context, "tag_id", -1L);

            if(downloadId == updateDownloadId){
                if (!matchesInstalledPackage(context, downloadManager, downloadId)) {
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                // Needed because a receiver's context has no activity task to launch into.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }
    }

    /**
     * Returns true only when the download's local file parses as an archive of this same package
     * whose signature array equals the installed app's. A null cursor, an unknown id, a missing
     * path, an unreadable archive, a different package or a lookup failure all give false.
     */
    private static boolean matchesInstalledPackage(Context context, DownloadManager downloadManager, long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        String localUri = null;
        try {
            // An id that DownloadManager no longer knows yields an empty cursor, which leaves
            // localUri null.
            if (cursor.moveToFirst()) {
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading the column throws.
            cursor.close();
        }
        String path = localUri == null ? null : Uri.parse(localUri).getPath();
        if (path == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the arrays element by element in order. A different signer or
            // a different number of signatures therefore fails the check.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
