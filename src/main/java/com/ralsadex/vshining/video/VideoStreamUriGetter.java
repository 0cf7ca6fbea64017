package com.ralsadex.vshining.video;

/**
 * Resolves the streams of a video into its resources. fetchVideoStreams blocks, so it runs off the
 * main thread; cancel may be called from another thread.
 */
public interface VideoStreamUriGetter {
    int ERROR_NONE = 0;
    int ERROR_NETWORK = -1;
    int ERROR_HTTP = -2;
    int ERROR_CANCELED = -3;

    /**
     * @return ERROR_NONE, or one of the other ERROR_ codes
     */
    int fetchVideoStreams(Video video);

    void cancel();
}
