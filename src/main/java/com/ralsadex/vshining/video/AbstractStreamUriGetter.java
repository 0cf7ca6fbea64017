/*
 * Fetches the stream info address synchronously, so fetchVideoStreams blocks and belongs off the
 * main thread, and it maps each outcome to an ERROR_ code. cancel may come from another thread. It
 * stops the request in flight and makes this fetch and every later one return ERROR_CANCELED.
 */
package com.ralsadex.vshining.video;

import android.content.Context;

import com.ralsadex.wink.util.HttpClientHolder;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wcc.framework.log.Logger;

import java.io.IOException;

/**
 * Fetches video.resInfoUrl with the app's HTTP client and hands the body to parseContent, which
 * fills the video.
 */
public abstract class AbstractStreamUriGetter implements VideoStreamUriGetter {
    protected final Context context;
    /**
     * volatile, so a cancel on another thread sees the call that the fetching thread last started.
     */
    private volatile Call call;
    private volatile boolean canceled;

    public AbstractStreamUriGetter(Context context) {
        this.context = context;
    }

    protected abstract void parseContent(String content, Response response, Video video) throws IOException;

    @Override
    public int fetchVideoStreams(Video video) {
        if (canceled) {
            return ERROR_CANCELED;
        }
        try {
            Request request = new Request.Builder().url(video.resInfoUrl).get().build();
            call = HttpClientHolder.getInstance().newCall(request);
            Response response = call.execute();
            if (!response.isSuccessful()) {
                Logger.e("AbstractStreamUriGetter", "fetch %s: HTTP %d", video.resInfoUrl, response.code());
                // The unread body is closed to free the connection.
                response.body().close();
                return ERROR_HTTP;
            }
            // string() reads the whole body into memory and closes it; an IOException from
            // parseContent counts as a network error.
            parseContent(response.body().string(), response, video);
            return ERROR_NONE;
        } catch (IOException e) {
            Logger.logException(e);
            // A canceled call makes execute throw an IOException, and that is reported as a
            // cancel, not as a network error.
            return canceled ? ERROR_CANCELED : ERROR_NETWORK;
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * The response's MIME type without parameters, e.g. "application/json", or null.
     */
    protected String mediaTypeToMime(Response response) {
        // Only the header is read, so the body stays unread; "text/html; charset=utf-8" gives
        // "text/html".
        MediaType type = response.body().contentType();
        if (type == null) {
            return null;
        }
        return type.type() + "/" + type.subtype();
    }
}
