/*
 * Keeps one process-wide download count. updateDownloadCount stores it and posts it through
 * NotificationCenter under "DownloadCountHelper", while setDownloadCount stores it without telling
 * anyone.
 */
package com.ralsadex.vshining.main;

import com.wcc.framework.notification.NotificationCenter;

public class DownloadCounter {
    private int downloadCount;

    /**
     * The single instance is created when this holder class is first loaded, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final DownloadCounter INSTANCE = new DownloadCounter();
    }

    public static DownloadCounter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void notifyDownloadCount() {
        NotificationCenter.getInstance().post("DownloadCountHelper", downloadCount);
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void updateDownloadCount(int aDownloadCount) {
        downloadCount = aDownloadCount;
        notifyDownloadCount();
    }
}
