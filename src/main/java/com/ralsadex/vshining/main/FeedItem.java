package com.ralsadex.vshining.main;

/**
 * One video of a feed page, as VideoListParser reads it.
 */
public class FeedItem {
    public int id;
    public String title;
    public String thumbnailUrl;
    public String source;
    public String vid;
    /** Formatted count, such as "12K". */
    public String viewCount;
    /** Formatted duration. */
    public String duration;
    public String publishedAt;
    /** Page of the video; DetailActivity opens it. */
    public String watchLink;
}
