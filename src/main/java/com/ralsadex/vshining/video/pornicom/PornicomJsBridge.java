/*
 * Takes JSON handed over by page script through a JavaScript interface and turns it into a Video
 * carrying one MediaResource, then reports it via onProbeResult. probeVideo logs the raw data,
 * dumps it when the Logger is in debug mode, and passes it through parseVideoInfo to parseVideo.
 * Any exception on that path is reported as a null video with detail disabled. parseVideo needs
 * both "mime" and "url", takes the duration from "durationSeconds" or else from an ISO 8601 time
 * part, and derives quality from the pixel height.
 */
package com.ralsadex.vshining.video.pornicom;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ralsadex.base.utils.TimeUtils;
import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoQuality;
import com.ralsadex.vshining.video.VideoSource;
import com.ralsadex.vshining.video.probe.JavascriptHandler;
import com.wcc.framework.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PornicomJsBridge extends JavascriptHandler {

    public PornicomJsBridge() {
        super("pi_handler");
    }

    /**
     * Returns null when mime or url is empty, so callers never get a video without a playable
     * resource.
     */
    private Video parseVideo(JSONObject videoRes) {
        Video video = null;

        String mime = videoRes.optString("mime");
        String url = videoRes.optString("url");
        if (TextUtils.isEmpty(mime) || TextUtils.isEmpty(url)) {
            return video;
        }

        String title = videoRes.optString("title");
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }

        String thumbnailUrl = videoRes.optString("thumbnail");

        video = new Video(VideoSource.pornicom);
        video.title = title;
        video.thumbnailUrl = thumbnailUrl;
        video.publishTime = videoRes.optString("uploadDate");
        video.watchLink = videoRes.optString("link");
        video.vid = videoRes.optString("vid");

        String durationText = videoRes.optString("durationSeconds");
        if (!TextUtils.isEmpty(durationText)) {
            try {
                // Fractional seconds are truncated, e.g. "125.7" gives 125; a non-numeric value
                // leaves both duration fields unset.
                video.durationSeconds = (int) Float.parseFloat(durationText);
                video.duration = TimeUtils.formatDuration(video.durationSeconds);
            } catch (NumberFormatException e) {
            }
        } else {
            String duration = videoRes.optString("duration"); // ISO8601
            if (!TextUtils.isEmpty(duration) && duration.startsWith("T")) {
                // Worked example "T1H2M3.5S": the hour is read from index 1 up to 'H', the rest
                // becomes "2M3.5S" with index reset to 0, then the minute 2, then the second 3,
                // giving 3723 seconds.
                int index = 1;
                int hour = 0, minute = 0;
                int second = 0;
                int i = duration.indexOf('H');
                if (i >= 0) {
                    // These parses sit outside the try, so a malformed number throws out of
                    // parseVideo and probeVideo's catch reports a null result.
                    hour = Integer.parseInt(duration.substring(index, i));
                    duration = duration.substring(i + 1);
                    index = 0;
                }
                i = duration.indexOf('M');
                if (i >= 0) {
                    minute = Integer.parseInt(duration.substring(index, i));
                    duration = duration.substring(i + 1);
                    index = 0;
                }
                i = duration.indexOf('S');
                if (i >= 0) {
                    second = (int) Double.parseDouble(duration.substring(index, i));
                }

                try {
                    video.durationSeconds = hour * 3600 + minute * 60 + second;
                    video.duration = TimeUtils.formatDuration(video.durationSeconds);
                } catch (NumberFormatException e) {
                }
            }
        }

        int width = 0;
        int height = 0;
        String widthText = videoRes.optString("width");
        String heightText = videoRes.optString("height");
        if (!TextUtils.isEmpty(widthText)) {
            // Strips "px", e.g. "1280px" gives 1280; height is read only when width text is
            // present, and if height then fails to parse, width keeps its value while height stays
            // 0.
            widthText = widthText.replace("px", "");
            heightText = heightText.replace("px", "");
            try {
                width = Integer.parseInt(widthText);
                height = Integer.parseInt(heightText);
            } catch (NumberFormatException e) {
            }
        }

        MediaResource resource = new MediaResource(video);
        resource.quality = VideoQuality.auto;
        // Quality stays auto unless a positive width was parsed; the height alone then picks it.
        if (width > 0) {
            resource.quality = qualityFromHeight(height);
        }

        resource.url = url;
        resource.width = width;
        resource.height = height;
        resource.setMimeType(mime);

        String bitrateText = videoRes.optString("bitrate");
        if (!TextUtils.isEmpty(bitrateText)) {
            try {
                resource.bitrate = Integer.parseInt(bitrateText);
            } catch (NumberFormatException e) {
            }
        }

        video.addResource(resource);

        return video;
    }

    /**
     * Lower bounds are inclusive: 720 to 1079 gives hd720, 480 to 719 medium, and anything below
     * 480, including 0, small.
     */
    static VideoQuality qualityFromHeight(int height) {
        if (height >= 1080) {
            return VideoQuality.hd1080;
        } else if (height >= 720) {
            return VideoQuality.hd720;
        } else if (height >= 480) {
            return VideoQuality.medium;
        } else {
            return VideoQuality.small;
        }
    }

    /**
     * Empty data yields null without parsing; resInfoUrl is set only when parseVideo produced a
     * video, and data that is not a JSON object throws JSONException.
     */
    private Video parseVideoInfo(String videoResInfoAddr, String data) throws JSONException {
        Video video = null;

        if (!TextUtils.isEmpty(data)) {
            video = parseVideo(new JSONObject(data));
            if (video != null) {
                video.resInfoUrl = videoResInfoAddr;
            }
        }

        return video;
    }

    @JavascriptInterface
    public void probeVideo(String videoResInfoAddr, String data, boolean enableDetail) {
        Logger.log("PornicomJsBridger", "probeVideo data: %s", data);
        if (Logger.isDebug()) {
            dumpData(VideoSource.pornicom, data);
        }

        try {
            Video video = parseVideoInfo(videoResInfoAddr, data);
            onProbeResult(videoResInfoAddr, video, enableDetail);
        } catch (Exception e) {
            Logger.logException(e);
            onProbeResult(videoResInfoAddr, null, false);
        }
    }
}
