package com.ralsadex.vshining.video;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos sent to download in this process, newest first.
 */
public class VideoHistoryStore {
    private static final VideoHistoryStore INSTANCE = new VideoHistoryStore();
    private final List<Video> videos = new ArrayList<>();

    public static VideoHistoryStore getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Video video) {
        videos.remove(video);
        videos.add(0, video);
    }
}
