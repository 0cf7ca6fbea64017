/*
 * Asks a fixed server whether a newer build of this package exists and shows an update dialog when
 * the reported version code is above the installed one. checkUpdate sends the common parameters
 * plus the package name through ApiTask. responseParser builds a one-item page from the reply's
 * "data" object, and updateCallback compares versions. Choosing to update enqueues the package
 * with the system DownloadManager and saves the returned id under "tag_id". DownloadReceiver
 * compares finished downloads against that key.
 */
package com.ralsadex.vshining.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.ui.helper.DialogHelper;
import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.CommonParams;
import com.ralsadex.vshining.main.PageResult;
import com.wcc.framework.log.Logger;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UpdateManager {
    /**
     * Used for the version comparison, the dialog and the download request, and held for the
     * manager's lifetime.
     */
    private Context context;
    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Allows both mobile and Wi-Fi, keeps the notification shown after completion, and saves to
     * the app's external Downloads directory under a fixed file name. The returned value is
     * DownloadManager's id for the request.
     */
    public long enqueueDownload(Context context, String downloadUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "gotube.apk");
        request.setTitle(context.getResources().getString(R.string.gotube_update));
        request.setMimeType("application/vnd.android.package-archive");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    ApiTask.ResultCallback<UpdateInfo> updateCallback = new ApiTask.ResultCallback<UpdateInfo>() {
        @Override
        public void onResult(PageResult<UpdateInfo> result, boolean loadMore) {
            // A null page, or one with no items, is ignored. Only the first item is considered.
            if (result != null && result.items != null && !result.items.isEmpty()) {

                final UpdateInfo info = result.items.get(0);
                // For example, installed 10 and reported 11 shows the dialog, while installed 11
                // or higher shows nothing.
                if (AppUtils.getVersionCode(context) < info.getVersionCode()) {
                    DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts a download.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                long downloadId = enqueueDownload(context, info.getDownloadUrl());
                                // The id is saved so DownloadReceiver can recognize this download
                                // when it completes. A later update overwrites it.
                                PreferenceUtils.putLong(context, "tag_id", downloadId);
                            }
                        }
                    };

                    // A forced update passes false to setCancelable, so the dialog cannot be
                    // cancelled by back press or an outside tap.
                    DialogHelper.showDialog(context, R.string.tip_update_title, R.string.tip_update_confirm, R.string.update_now, R.string.update_later, R.style.DialogTitleTheme, dialogCallback).setCancelable(!info.isForceUpdate());
                    Logger.logFormat("UpdateManager", "%s", Integer.valueOf(info.getVersionCode()));
                }
            }
        }
    };


    ApiTask.ContentParser<UpdateInfo> responseParser = new ApiTask.ContentParser<UpdateInfo>() {
        @Override
        public PageResult<UpdateInfo> parse(String content) {
            // An empty body, or a reply without "data", returns null, which the callback treats as
            // no update.
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            PageResult<UpdateInfo> page = new PageResult<UpdateInfo>();
            try {
                JSONObject json = new JSONObject(content);
                // opt getters give 0, "" or false for absent keys, so a sparse reply still parses.
                // A missing versionCode becomes 0, which is never above an installed version code.
                page.code = json.optInt("code");
                page.message = json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return null;
                }
                UpdateInfo item = new UpdateInfo();
                item.setId(data.optInt("id"));
                item.setPackageName(data.optString("packageName"));
                item.setVersionCode(data.optInt("versionCode"));
                item.setVersionName(data.optString("versionName"));
                item.setForceUpdate(data.optBoolean("forceUpdate"));
                item.setDownloadUrl(data.optString("downloadUrl"));
                List<UpdateInfo> items = new ArrayList<UpdateInfo>();
                items.add(item);
                page.items = items;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return page;
        }
    };

    public void checkUpdate() {
        HashMap<String, String> params = CommonParams.buildCommonParams(context);
        params.put("packageName", context.getPackageName());
        // The reply is parsed by responseParser and delivered to updateCallback, which may show
        // the dialog.
        new ApiTask<UpdateInfo>(params, updateCallback, responseParser).execute("http://api.updatehost.example/api/gotube");
    }

}
