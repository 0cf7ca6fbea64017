/*
 * Holds one update record as filled in by UpdateManager's parser. Only the version code, force
 * flag and download URL have getters here; the id, package name and version name are stored but
 * not read back by this class.
 */
package com.ralsadex.vshining.update;

public class UpdateInfo {
    private int id;
    //package name
    private String packageName;
    //version number
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    private String versionName;
    /**
     * When true, UpdateManager makes the update dialog non-cancelable.
     */
    private boolean forceUpdate;
    private String downloadUrl;

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
