package com.ralsadex.vshining.video;

import gotube.video.downloader.pro.R;

/**
 * The sources the app offers as sites. iconResIds[i] is the icon of allSources[i].
 */
public class VideoHelper {
    public static final VideoSource[] allSources = {
            VideoSource.youtube, VideoSource.soundcloud, VideoSource.pornicom
    };

    public static final int[] iconResIds = {
            R.drawable.ic_site_youtube, R.drawable.ic_site_soundcloud, R.drawable.ic_site_pornicom
    };

    /** The sites a new install shows. */
    public static final VideoSource[] defaultSources = {
            VideoSource.soundcloud, VideoSource.pornicom
    };

    /** The sources whose title typed as a search opens the site. */
    public static final VideoSource[] sources = allSources;

    /**
     * The index of the source's icon in iconResIds, or -1 when it has none.
     */
    public static int getIconIndex(VideoSource source) {
        for (int i = 0; i < allSources.length; i++) {
            if (allSources[i] == source) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True for the sources whose videos the app can download.
     */
    public static boolean isSupported(VideoSource source) {
        return source == VideoSource.soundcloud || source == VideoSource.pornicom;
    }
}
