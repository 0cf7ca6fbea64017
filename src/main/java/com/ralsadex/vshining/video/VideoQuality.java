package com.ralsadex.vshining.video;

/**
 * Quality of one media resource, from the video's height. auto when it is not known.
 */
public enum VideoQuality {
    auto, small, medium, hd720, hd1080
}
