package com.ralsadex.vshining.video.probe;

import com.ralsadex.vshining.video.VideoLink;

/**
 * What a prober found: a video link, or nothing (NONE).
 */
public class ProbeResult {
    public static final ProbeResult NONE = new ProbeResult(null);

    public final VideoLink link;

    private ProbeResult(VideoLink link) {
        this.link = link;
    }

    public static ProbeResult of(VideoLink link) {
        return new ProbeResult(link);
    }
}
