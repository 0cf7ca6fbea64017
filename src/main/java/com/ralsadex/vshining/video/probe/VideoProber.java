package com.ralsadex.vshining.video.probe;

/**
 * Looks at a URL a page opens or requests and tells whether it leads to a video.
 */
public abstract class VideoProber {

    /**
     * @return a result with the video's link, ProbeResult.NONE, or null for a URL it cannot read
     */
    public abstract ProbeResult probe(String url);
}
