/*
 * Pairs one resource with its fixed target file, plus a state and a percent that the download
 * thread writes and other threads read. Both are volatile, so each write is seen without locking.
 * DownloadManager moves the state from queued to running, then to done or failed.
 */
package com.ralsadex.wink.request;

import com.ralsadex.vshining.video.MediaResource;

import java.io.File;

/**
 * One download: the resource, the file it goes to, and how far it got.
 */
public class DownloadInfo {
    public static final int STATE_QUEUED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private final MediaResource resource;
    private final File file;
    /**
     * A new entry starts queued, so it counts as unfinished at once.
     */
    private volatile int state = STATE_QUEUED;
    private volatile int progress;

    public DownloadInfo(MediaResource resource, File file) {
        this.resource = resource;
        this.file = file;
    }

    public MediaResource getResource() {
        return resource;
    }

    public File getFile() {
        return file;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * DONE and FAILED both count as finished; a new download is allowed only for these.
     */
    public boolean isUnfinished() {
        return state == STATE_QUEUED || state == STATE_RUNNING;
    }
}
