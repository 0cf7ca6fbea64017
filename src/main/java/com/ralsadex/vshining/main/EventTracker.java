/*
 * Builds analytics bundles for timed loads and fragment durations and hands them to
 * Analytics.logEvent under a given event name. Timed events carry start, end and duration in
 * milliseconds plus a result code. The video-resolve event takes its start from markStart, while
 * the others get it from the caller.
 */
package com.ralsadex.vshining.main;

import android.os.Bundle;

import com.ralsadex.analytics.Analytics;

public class EventTracker {
    /**
     * Shared by markStart and trackResolveVideo only; it stays 0 until markStart runs.
     */
    private static long lastStartTime = 0L;

    public static void markStart() {
        lastStartTime = System.currentTimeMillis();
    }

    public static void trackResolveVideo(int code, String vid, int size) {
        Bundle bundle = new Bundle();
        long endTime = System.currentTimeMillis();
        // If markStart never ran, start is 0 and the duration equals the current epoch
        // milliseconds. A later markStart overwrites the time for any resolve still in progress.
        long duration = endTime - lastStartTime;
        bundle.putLong("start", lastStartTime);
        bundle.putLong("end", endTime);
        bundle.putLong("duration", duration);
        bundle.putString("item_id", vid);
        bundle.putInt("resolve_size", size);
        bundle.putInt("result", code);
        track("resolve_video", bundle);
    }

    public static void trackPopular(long duration) {
        Bundle bundle = new Bundle();
        bundle.putLong("duration", duration);
        track("fragment_popular", bundle);
    }

    static void track(String eventName, Bundle bundle) {
        Analytics.logEvent(eventName, bundle);
    }

    /**
     * Gives the same output as trackFromSource, since both just forward to trackEvent.
     */
    static void trackFrom(String eventName, String from, long startTime, int code) {
        trackEvent(eventName, from, startTime, code);
    }

    public static void trackMusicMain(long duration) {
        Bundle bundle = new Bundle();
        bundle.putLong("duration", duration);
        track("fragment_music_main", bundle);
    }

    static void trackFromSource(String eventName, String from, long startTime, int code) {
        trackEvent(eventName, from, startTime, code);
    }

    public static void trackComedy(long duration) {
        Bundle bundle = new Bundle();
        bundle.putLong("duration", duration);
        track("fragment_comedy", bundle);
    }

    private static void trackEvent(String eventName, String from, long startTime, int code) {
        Bundle bundle = new Bundle();
        long endTime = System.currentTimeMillis();
        bundle.putLong("start", startTime);
        bundle.putLong("end", endTime);
        // Example: a startTime of 1000 with an end of 1750 gives a duration of 750.
        bundle.putLong("duration", endTime - startTime);
        bundle.putString("from", from);
        bundle.putInt("result", code);
        track(eventName, bundle);
    }

    static void trackVideoSite(long duration) {
        Bundle bundle = new Bundle();
        bundle.putLong("duration", duration);
        track("fragment_video_site", bundle);
    }
}
