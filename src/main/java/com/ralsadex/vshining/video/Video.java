package com.ralsadex.vshining.video;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of a source. resInfoUrl is the address its streams are resolved from; resources
 * stays null until the first one is added.
 */
public class Video {
    private final VideoSource source;
    public String vid;
    public String title;
    public String duration;
    public int durationSeconds;
    public String watchLink;
    public String resInfoUrl;
    public String thumbnailUrl;
    public String publishTime;
    public String announcer;
    public List<MediaResource> resources;

    public Video(VideoSource source) {
        this.source = source;
    }

    public VideoSource getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public void addResource(MediaResource resource) {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        resources.add(resource);
    }
}
