/*
 * Holds one search result for the list: text fields for title, url, author, duration, view count,
 * upload date and description, a thumbnail bitmap and an enabled flag. Values are stored exactly
 * as set, with nothing parsed or checked, so duration, count and date stay whatever strings were
 * given.
 */
package com.ralsadex.vshining.search.video;

import android.graphics.Bitmap;

public class SearchVideoInfo {

    private String title;
    private String url;
    private String author;
    private String duration;
    private String viewCount;
    private String uploadDate;
    private String description;
    /**
     * The bitmap itself is held, so each result keeps its thumbnail in memory for as long as the
     * object lives.
     */
    private Bitmap thumbnail;

    /**
     * Starts true for every new result until setEnabled changes it.
     */
    private boolean enabled = true;

    public String getTitle() {
        return title;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getDescription() {
        return description;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
