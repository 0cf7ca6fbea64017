package com.ralsadex.vshining.video;

/**
 * A video found on a page, known only by the address its details are resolved from.
 */
public class VideoLink {
    private final VideoSource source;
    public String resInfoUrl;

    public VideoLink(VideoSource source) {
        this.source = source;
    }

    public VideoSource getSource() {
        return source;
    }
}
