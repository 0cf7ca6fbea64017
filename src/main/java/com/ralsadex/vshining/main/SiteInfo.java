/*
 * Holds one video site: description, key, source, icon resource, icon index and a no-download
 * flag. Equality and hash code both use the key alone, so two instances with the same key match in
 * lists and hash sets whatever their other fields hold.
 */
package com.ralsadex.vshining.main;

import com.ralsadex.vshining.video.VideoSource;

public class SiteInfo {
    private String description;
    private String key;
    private VideoSource source;
    /**
     * icon and iconIndex default to -1 until set.
     */
    private int icon = -1;
    private boolean noDownload;

    public VideoSource getSource() {
        return source;
    }

    public void setSource(VideoSource source) {
        this.source = source;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    private int iconIndex = -1;

    public SiteInfo() {

    }

    public SiteInfo(String description, String key) {
        this.description = description;
        this.key = key;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        SiteInfo thatObj = (SiteInfo) obj;
        // Description, source and icons are ignored; only the keys are compared.
        return this.key.equals(thatObj.key);
    }

    public boolean isNoDownload() {
        return noDownload;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal keys give equal hashes.
        return key.hashCode();
    }
}
