package com.ralsadex.vshining.video;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * One downloadable stream of a video.
 */
public class MediaResource {
    private final Video video;
    public String url;
    public String ext;
    public VideoQuality quality = VideoQuality.auto;
    public int width;
    public int height;
    public int bitrate;
    private String mimeType;

    public MediaResource(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Sets the MIME type; a resource without an extension takes the one of the type, e.g. "mp4"
     * for "video/mp4".
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        if (TextUtils.isEmpty(ext) && !TextUtils.isEmpty(mimeType)) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (TextUtils.isEmpty(ext)) {
                ext = mimeType.substring(mimeType.indexOf('/') + 1);
            }
        }
    }
}
