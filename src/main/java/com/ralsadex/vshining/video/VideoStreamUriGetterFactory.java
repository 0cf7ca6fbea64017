package com.ralsadex.vshining.video;

import android.app.Activity;

import com.ralsadex.vshining.video.soundcloud.SCStreamUriGetter;

/**
 * Gives the stream getter of a source.
 */
public class VideoStreamUriGetterFactory {
    private static final VideoStreamUriGetterFactory INSTANCE = new VideoStreamUriGetterFactory();

    public static VideoStreamUriGetterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalArgumentException for a source whose streams cannot be resolved
     */
    public VideoStreamUriGetter create(Activity activity, VideoSource source) {
        if (source == VideoSource.soundcloud) {
            return new SCStreamUriGetter(activity);
        }
        throw new IllegalArgumentException("no stream getter for source " + source);
    }
}
