/*
 * download runs on the caller's thread under the instance lock: it checks the request, adds a
 * DownloadInfo and hands it to the "download" executor. There, fetch streams the response body
 * into the chosen file while holding the DownloadManager class lock, so a second download waits on
 * its own pool thread until the first one ends. Every state or progress change goes through
 * onChanged, which recounts the unfinished entries for DownloadCounter before posting. Entries
 * stay in the list after they finish or fail, and are replaced only when the same url is asked for
 * again.
 */
package com.ralsadex.wink;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.app.AppContext;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.StorageDirs;
import com.ralsadex.vshining.main.DownloadCounter;
import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.wink.request.DownloadInfo;
import com.ralsadex.wink.util.HttpClientHolder;
import com.ralsadex.wink.util.IoUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wcc.common.task.TaskExecutor;
import com.wcc.framework.log.Logger;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads resources one after another into the folder the download-path setting chose, and
 * keeps the list of downloads of this process. Each change of a download is posted under
 * NOTIFY_KEY with its DownloadInfo.
 */
public class DownloadManager {
    /**
     * Only OK means a download was queued; every other code means nothing was added.
     */
    public static final int OK = 0;
    public static final int ERROR_ALREADY_DOWNLOADED = 4096;
    public static final int ERROR_ALREADY_QUEUED = 4097;
    public static final int ERROR_NO_SPACE = 4099;
    public static final int ERROR_NO_NETWORK = -6;

    public static final String NOTIFY_KEY = "DownloadManager";

    /** Space a download needs at least before it starts. */
    private static final long MIN_FREE_SPACE = 5 * 1024 * 1024;

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Read and changed under the instance lock: directly in download and getDownloads, and through
     * find and isTarget, which only download calls.
     */
    private final List<DownloadInfo> downloads = new ArrayList<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the resource. A resource with the same url is not queued twice: while it is queued
     * or running the answer is ERROR_ALREADY_QUEUED, once its file is there
     * ERROR_ALREADY_DOWNLOADED; a failed one is tried again.
     */
    public synchronized int download(MediaResource resource) {
        // Checked first, so when offline no entry is removed and no folder is created.
        if (!NetworkHelper.getInstance().isConnected()) {
            return ERROR_NO_NETWORK;
        }
        DownloadInfo existing = find(resource.url);
        if (existing != null) {
            if (existing.isUnfinished()) {
                return ERROR_ALREADY_QUEUED;
            }
            // A finished entry whose file has been deleted falls through and is downloaded again.
            if (existing.getState() == DownloadInfo.STATE_DONE && existing.getFile().exists()) {
                return ERROR_ALREADY_DOWNLOADED;
            }
            // Dropping the old entry also frees its file name for the isTarget check in newFile.
            downloads.remove(existing);
        }
        File dir = getDownloadDir();
        // Below 5 × 1024 × 1024 = 5,242,880 usable bytes the download is refused, whatever the
        // size of the resource.
        if (dir.getUsableSpace() < MIN_FREE_SPACE) {
            return ERROR_NO_SPACE;
        }
        // The file name is picked while still holding the lock, so two queued downloads with the
        // same title get different names.
        final DownloadInfo info = new DownloadInfo(resource, newFile(dir, resource));
        downloads.add(info);
        // Listeners see the entry as queued before its task is submitted.
        onChanged(info);
        TaskExecutor.getInstance().execute("download", new Runnable() {
            @Override
            public void run() {
                // One download at a time
                synchronized (DownloadManager.class) {
                    // Tasks submitted later block here on their own pool threads until this fetch
                    // returns.
                    fetch(info);
                }
            }
        });
        return OK;
    }

    public synchronized List<DownloadInfo> getDownloads() {
        // Callers get a copy they can iterate while entries are added, but the DownloadInfo
        // objects are shared and keep changing.
        return new ArrayList<>(downloads);
    }

    private DownloadInfo find(String url) {
        for (DownloadInfo info : downloads) {
            // TextUtils.equals treats two null urls as equal.
            if (TextUtils.equals(url, info.getResource().url)) {
                return info;
            }
        }
        return null;
    }

    private File getDownloadDir() {
        Context context = AppContext.getInstance().getContext();
        // An empty or missing download_path setting falls back to the video folder from
        // StorageDirs.
        String path = PreferenceUtils.getString(context, "download_path");
        if (TextUtils.isEmpty(path)) {
            path = StorageDirs.getDirPath(DirType.video);
        }
        File dir = new File(path);
        // The result of mkdirs is not checked; a folder that already exists makes it return false,
        // which is fine here.
        dir.mkdirs();
        return dir;
    }

    /**
     * The video's title made safe as a file name, with the resource's extension; a number is
     * added when a file or another download has that name.
     */
    private File newFile(File dir, MediaResource resource) {
        String title = resource.getVideo().getTitle();
        // Each run of characters that are not allowed in file names becomes one underscore: "My
        // clip: part 1/2" becomes "My_clip_part_1_2".
        String name = TextUtils.isEmpty(title) ? "video" : title.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        String ext = TextUtils.isEmpty(resource.ext) ? "mp4" : resource.ext;
        File file = new File(dir, name + "." + ext);
        // If "a.mp4" is taken on disk or by a listed download, "a(1).mp4", "a(2).mp4" and so on
        // are tried in turn.
        for (int i = 1; file.exists() || isTarget(file); i++) {
            file = new File(dir, name + "(" + i + ")." + ext);
        }
        return file;
    }

    private boolean isTarget(File file) {
        for (DownloadInfo info : downloads) {
            if (info.getFile().equals(file)) {
                return true;
            }
        }
        return false;
    }

    private void fetch(DownloadInfo info) {
        info.setState(DownloadInfo.STATE_RUNNING);
        onChanged(info);
        InputStream in = null;
        OutputStream out = null;
        try {
            Request request = new Request.Builder().url(info.getResource().url).get().build();
            Response response = HttpClientHolder.getInstance().newCall(request).execute();
            if (!response.isSuccessful()) {
                // The body is closed before throwing, and the catch then marks the download
                // failed.
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the length is unknown; then no progress is posted until
            // progress is set to 100 at the end.
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(info.getFile());
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Posts only when the whole percent changes: with total 1,000,000, 8192 bytes give
                // 0 and 16384 give 1, so there are at most about 101 posts. done * 100 is computed
                // as a long.
                if (total > 0 && (int) (done * 100 / total) != info.getProgress()) {
                    info.setProgress((int) (done * 100 / total));
                    onChanged(info);
                }
            }
            // Closed inside the try, so an error while closing also marks the download failed.
            out.close();
            info.setProgress(100);
            info.setState(DownloadInfo.STATE_DONE);
        } catch (IOException e) {
            Logger.logException(e);
            IoUtils.closeQuietly(out);
            // The partial file is removed, so no incomplete file is left under the name.
            info.getFile().delete();
            info.setState(DownloadInfo.STATE_FAILED);
        } finally {
            IoUtils.closeQuietly(in);
        }
        // The final post reports DONE or FAILED.
        onChanged(info);
    }

    private void onChanged(DownloadInfo info) {
        int unfinished = 0;
        // Counts over a copy taken under the instance lock, because this runs both on the caller's
        // thread and on the download thread.
        for (DownloadInfo d : getDownloads()) {
            if (d.isUnfinished()) {
                unfinished++;
            }
        }
        DownloadCounter.getInstance().updateDownloadCount(unfinished);
        NotificationCenter.getInstance().post(NOTIFY_KEY, info);
    }
}
