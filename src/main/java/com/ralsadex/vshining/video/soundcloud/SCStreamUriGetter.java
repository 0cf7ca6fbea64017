/*
 * Turns SoundCloud API JSON into a Video's metadata and a single 128 kbit MP3 resource.
 * parseContent accepts only responses whose media type is application/json and hands them to
 * resolveVideo. While the video has no vid, resolveVideo first copies track metadata with
 * fillVideoInfo, points resInfoUrl at the streams endpoint built from the client_id tail of the
 * previous resInfoUrl and calls fetchVideoStreams; it then runs getVideoRes on the same content.
 * Every failure inside resolveVideo, its own IOExceptions included, leaves as an IOException with
 * the message "cannot find video".
 */
package com.ralsadex.vshining.video.soundcloud;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.squareup.okhttp.Response;
import com.ralsadex.mime.MimeHelper;
import com.ralsadex.base.utils.TimeUtils;
import com.ralsadex.vshining.video.AbstractStreamUriGetter;
import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoQuality;
import com.wcc.framework.log.Logger;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SCStreamUriGetter extends AbstractStreamUriGetter {
    private static final String TAG = "SCStreamUriGetter";

    /**
     * The first placeholder takes the track id, the second the query tail starting at "client_id".
     */
    private static final String DOWNLOAD_URL_FORMAT = "https://api.soundcloud.com" + "/i1/tracks/%s/streams?%s";

    public SCStreamUriGetter(Context context) {
        super(context);
    }

    /**
     * Keeps everything from the last "client_id" on, e.g. a resInfoUrl ending "&client_id=abc"
     * with vid "123" gives ".../i1/tracks/123/streams?client_id=abc"; returns null when there is
     * none, which resolveVideo turns into a failure.
     */
    private String buildDownloadUrl(String videoResInfoAddr, String vid) {
        String authInfo;
        int startIndex = videoResInfoAddr.lastIndexOf("client_id");
        if (startIndex == -1) {
            return null;
        }
        authInfo = videoResInfoAddr.substring(startIndex, videoResInfoAddr.length());
        return String.format(DOWNLOAD_URL_FORMAT, vid, authInfo);
    }

    private void resolveVideo(String content, Video video) throws IOException {
        try {
            // The metadata step runs only while vid is empty; once vid is set, content is only
            // searched for stream URLs. When fillVideoInfo returns false the step is skipped and
            // getVideoRes alone decides the outcome.
            if (TextUtils.isEmpty(video.vid) &&
                    fillVideoInfo(content, video)) {
                String downloadUrl = buildDownloadUrl(video.resInfoUrl, video.vid);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    video.resInfoUrl = downloadUrl;
                    fetchVideoStreams(video);
                } else {
                    throw new IOException("cannot find download url");
                }
            }
            if (!getVideoRes(content, video)) {
                throw new IOException("cannot find video resources");
            }
        } catch (Exception e) {
            throw new IOException("cannot find video");
        }
    }

    /**
     * Returns false as soon as id, artwork_url, title or duration is missing, yet fields assigned
     * before that point stay on the video. Non-empty values already on the video are kept, except
     * title, which is always replaced; created_at and user.username are optional.
     */
    private boolean fillVideoInfo(String content, Video video) {
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(content);
            if (json.length() != 0) {
                String vid = json.optString("id");
                if (TextUtils.isEmpty(vid)) {
                    Logger.e(TAG, "cannot find vid");
                    return ret;
                } else if (TextUtils.isEmpty(video.vid)) {
                    video.vid = vid;
                }

                String thumbnail = json.optString("artwork_url");
                if (TextUtils.isEmpty(thumbnail)) {
                    Logger.e(TAG, "cannot find thumbnail");
                    return ret;
                } else if (TextUtils.isEmpty(video.thumbnailUrl)) {
                    video.thumbnailUrl = thumbnail;
                }

                String title = json.optString("title");
                if (TextUtils.isEmpty(title)) {
                    Logger.e(TAG, "cannot find title");
                    return ret;
                } else {
                    video.title = title;
                }

                String duration = json.optString("duration");
                if (TextUtils.isEmpty(duration)) {
                    Logger.e(TAG, "cannot find duration");
                    return ret;
                } else if (TextUtils.isEmpty(video.duration)) {
                    // Duration arrives in milliseconds and is truncated, e.g. 215999 gives 215
                    // seconds; a non-integer value is caught below and makes the method return
                    // false.
                    video.durationSeconds = Integer.parseInt(duration) / 1000;
                    video.duration = TimeUtils.formatDuration(video.durationSeconds);
                }

                String publishTime = json.optString("created_at");
                if (TextUtils.isEmpty(publishTime)) {
                    Logger.e(TAG, "cannot find publishTime");
                } else if (TextUtils.isEmpty(video.publishTime)) {
                    video.publishTime = publishTime;
                }

                JSONObject jsonUser;
                if ((jsonUser = json.optJSONObject("user")) != null) {
                    String userName = jsonUser.optString("username");
                    if (TextUtils.isEmpty(userName)) {
                        Logger.e(TAG, "cannot find announcer");
                    } else if (TextUtils.isEmpty(video.announcer)) {
                        video.announcer = userName;
                    }
                }

                ret = true;
            } else {
                Logger.e(TAG, "no content or empty content");
                return ret;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return ret;
        }

        return ret;
    }


    /**
     * Only the key http_mp3_128_url is used and its first match adds one resource. Success is
     * judged by whether the video holds any resources at all, so this also returns true when
     * earlier resources exist and this content lacks the key.
     */
    public boolean getVideoRes(String content, Video video) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.length() != 0) {
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if ("http_mp3_128_url".equals(key)) {
                        String url = json.optString(key);
                        // The extension comes from the URL, else mp3; the MIME type comes from
                        // MimeHelper, falling back to the platform MimeTypeMap.
                        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                        if (TextUtils.isEmpty(ext)) {
                            ext = "mp3";// default
                        }
                        MediaResource resource = new MediaResource(video);
                        resource.ext = ext;
                        String mimeType = MimeHelper.getMimeType(resource.ext);
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(resource.ext);
                        }
                        resource.setMimeType(mimeType);
                        resource.url = url;
                        resource.quality = VideoQuality.auto;
                        resource.bitrate = 128;
                        video.addResource(resource);
                        break;
                    }
                }
                if (video.resources == null || video.resources.isEmpty()) {
                    Logger.e(TAG, "video resources is empty");
                    return false;
                }
            } else {
                Logger.e(TAG, "no content or empty content");
                return false;
            }
        } catch (JSONException e) {
            Logger.logException(e);
            return false;
        }
        return true;
    }

    @Override
    protected void parseContent(String content, Response response, Video video) throws IOException {
        Logger.d("SCStreamUriGetter", "parseVideoContent");
        if ("application/json".equals(mediaTypeToMime(response))) {
            resolveVideo(content, video);
        } else {
            throw new IOException("unknown content type " + response);
        }
    }
}
