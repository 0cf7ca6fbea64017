/*
 * Turns a JSON feed response into a PageResult of FeedItem and stores any returned uuid in
 * preferences along the way. parse checks each level from top to bottom and throws at the first
 * problem, so it never returns a partial list. formatCount and TimeUtils turn raw counts,
 * durations and timestamps into display strings.
 */
package com.ralsadex.vshining.main;

import android.text.TextUtils;

import com.ralsadex.app.AppContext;
import com.ralsadex.base.utils.TimeUtils;
import com.wcc.framework.log.Logger;
import com.wcc.framework.util.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads code, msg, uuid, data.offset and data.videos. These throw IOException, which ApiTask
 * reports as -4: a non-zero code, missing or empty data or videos, an empty video entry, or
 * malformed JSON.
 */
class VideoListParser implements ApiTask.ContentParser<FeedItem> {

    /**
     * Integer division truncates. For example 1,500 gives "1K", 2,300,000 gives "2M" and
     * 3,000,000,000 gives "3B". Counts below 1000 are also divided by 1000.
     */
    private String formatCount(long count) {
        String unit = "K";
        long divisor = 1000;
        if (count >= 1000000000) {
            divisor = 1000_000_000;
            unit = "B";
        } else if (count >= 1000000) {
            divisor = 1000_000;
            unit = "M";
        }
        return (count / divisor) + unit;
    }

    @Override
    public PageResult<FeedItem> parse(String content) throws IOException {
        PageResult<FeedItem> result = new PageResult<>();
        if (TextUtils.isEmpty(content)) {
            throw new IOException("invalid results from content");
        }
        try {
            JSONObject root = new JSONObject(content);
            // optInt returns 0 for a missing key, so a response without code passes as success.
            int code = root.optInt("code");
            if (code != 0) {
                throw new IOException("response code is no success");
            }
            result.code = 0;
            String msg = root.optString("msg");
            String uuid = root.optString("uuid");
            result.message = msg;
            // The uuid is stored only when non-empty, and a previously stored one is kept
            // otherwise.
            if (!TextUtils.isEmpty(uuid)) {
                PreferenceUtils.putString(AppContext.getInstance().getContext(), "uuid", uuid);
            }

            JSONObject data = root.optJSONObject("data");
            if (data == null || data.length() == 0) {
                throw new IOException("no response data or empty response data");
            }
            result.offset = data.optInt("offset");
            // An offset of -1 marks the last page. A missing offset reads as 0, so hasMore is
            // true.
            result.hasMore = result.offset != -1;
            JSONArray videos = data.optJSONArray("videos");
            if (videos == null || videos.length() == 0) {
                throw new IOException("no videos data or empty videos data");
            }
            int len = videos.length();
            ArrayList<FeedItem> items = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                // getJSONObject throws JSONException for a non-object entry, and that exception is
                // rethrown below as IOException.
                JSONObject object = videos.getJSONObject(i);
                if (object == null || object.length() == 0) {
                    throw new IOException("no response data or empty response data");
                }
                FeedItem item = new FeedItem();
                items.add(item);
                item.id = object.optInt("id");
                item.title = object.optString("title");
                item.watchLink = object.optString("viewUrl");
                item.thumbnailUrl = object.optString("thumbnailUrl");
                item.source = object.optString("source");
                item.vid = object.optString("vid");
                // A missing viewCount reads as 0 and formats as "0K".
                item.viewCount = formatCount(object.optLong("viewCount"));

                int duration = object.optInt("duration");
                item.duration = TimeUtils.formatDuration(duration);
                // publishedAt is shifted by the local time zone's raw offset before formatting
                item.publishedAt = TimeUtils.formatPublishedTime(TimeUtils.fromMillis(object.optLong("publishedAt") - TimeZone.getDefault().getRawOffset()));
            }
            // Assigned only after every entry parsed, so a throw mid-loop discards the whole list.
            result.items = items;
        } catch (JSONException e) {
            Logger.logException(e);
            // Wrapped so ApiTask sees a single IOException type and reports it as -4.
            throw new IOException(e);
        }
        return result;
    }
}
