/*
 * Decides whether a URL names a single SoundCloud track and, if so, returns a VideoLink whose
 * resInfoUrl is the mobile resolve endpoint plus the cached client_id suffix. The static clientId
 * is shared by every instance and set from the first probed URL containing "client_id"; until then
 * isSimpleTrackPath rejects everything, so no link is produced. Search URLs with a query, other
 * hosts and other path shapes give ProbeResult.NONE, while an unparsable URL gives null.
 */
package com.ralsadex.vshining.video.soundcloud;

import android.text.TextUtils;

import com.ralsadex.vshining.video.VideoLink;
import com.ralsadex.vshining.video.VideoSource;
import com.ralsadex.vshining.video.probe.ProbeResult;
import com.ralsadex.vshining.video.probe.VideoProber;
import com.wcc.framework.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class SoundCloudVideoProber extends VideoProber {
    // query suffix from "client_id" on, after an "&"
    private static String clientId = null;

    @Override
    public ProbeResult probe(String url) {
        Logger.d("SoundCloudVideoProber", "probeVideo url: %s", url);

        URL realUrl = null;
        try {
            realUrl = new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }

        ProbeResult probeResult;
        int index = url.lastIndexOf("client_id");
        if (TextUtils.isEmpty(clientId) && index != -1) {
            // Cached once per process from the first URL that carries it, as a further parameter,
            // e.g. "&client_id=abc" from "...?client_id=abc" as well as from "...&client_id=abc".
            clientId = "&" + url.substring(index, url.length());
        }

        String path = realUrl.getPath();
        // A path such as "/search/sounds" together with a query string is never treated as a
        // track.
        if (Pattern.compile("/search/(\\w+)").matcher(path).find() &&
                !TextUtils.isEmpty(realUrl.getQuery())) {
            probeResult = ProbeResult.NONE;
        } else if (VideoSource.soundcloud.getDomain().equals(realUrl.getAuthority()) &&
                isSimpleTrackPath(path)) {
            VideoLink videoLink = new VideoLink(VideoSource.soundcloud);
            videoLink.resInfoUrl = "https://api-mobi.soundcloud.com/resolve?permalink_url=https%3A//soundcloud.com" +
                    path + clientId;
            probeResult = ProbeResult.of(videoLink);
        } else if (url.contains("permalink_url")) {
            int startIndex = url.lastIndexOf("soundcloud.com");
            int endIndex = url.indexOf("&client_id");
            String trackPath = "";
            if (startIndex > 0 && endIndex > 0) {
                trackPath = url.substring(startIndex + "soundcloud.com".length(), endIndex);
            }

            path = trackPath;
            if (isSimpleTrackPath(path)) {
                VideoLink videoLink = new VideoLink(VideoSource.soundcloud);
                videoLink.resInfoUrl = "https://api-mobi.soundcloud.com/resolve?permalink_url=https%3A//soundcloud.com" +
                        path + clientId;
                probeResult = ProbeResult.of(videoLink);
            } else {
                probeResult = ProbeResult.NONE;
            }
        } else {
            probeResult = ProbeResult.NONE;
        }
        return probeResult;
    }

    /**
     * Counts the slashes after the leading one by cutting the path at each last '/' until only
     * index 0 remains: "/artist/track" counts 1 and passes, while "/artist", "/artist/sets/x" or
     * "/artist/track/" do not. Also false while clientId is unset.
     */
    private boolean isSimpleTrackPath(String path) {
        String tmpPath = path;
        int count = 0;
        int i = path.lastIndexOf('/');
        while (i > 0) {
            tmpPath = tmpPath.substring(0, i);
            i = tmpPath.lastIndexOf('/');
            count++;
        }
        if (count != 1 || TextUtils.isEmpty(clientId)) {
            return false;
        }
        return true;
    }
}
