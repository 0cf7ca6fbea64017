/*
 * Request task for the popular feed that keeps the last non-empty response in a private app file
 * and can replay it. write stores the raw response text while a result callback is still held.
 * isOpen reads that file back, parses it with the task's parser and hands the page to the callback
 * as a successful result. Both use the same file name, so each write replaces the previous cache.
 */
package com.ralsadex.vshining.main.popular;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.app.AppContext;
import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.BaseApiTask;
import com.ralsadex.vshining.main.FeedItem;
import com.ralsadex.vshining.main.PageResult;
import com.ralsadex.wink.util.IoUtils;
import com.wcc.framework.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

class PopularTask extends BaseApiTask<FeedItem> {
    /**
     * Lives in the app's private files directory; MODE_PRIVATE in write overwrites it each time.
     */
    private static final String CACHE_FILE = "popular_cache";
    private static final String LOG_TAG = "PopularTask";

    PopularTask(int mode, HashMap<String, String> args,
                ApiTask.ResultCallback<FeedItem> callback,
                ApiTask.ContentParser<FeedItem> parser) {
        super(mode, args, callback, parser);
    }

    private String readCache(String fileName) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream =
                    AppContext.getInstance().getContext()
                            .openFileInput(fileName);
            // available() only sizes the first buffer, which is at least 1024 bytes; the loop
            // reads to end of file, so a larger file is still read whole.
            int size = fileInputStream.available();
            byte[] buffer = new byte[Math.max(size, 1024)];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            byte[] data = bos.toByteArray();
            Logger.log(LOG_TAG, "read from cache");
            // Decoded with the platform default charset, matching getBytes() in write.
            return new String(data);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    @Override
    public void write(String content) throws IOException {
        // Skips empty content, and skips writing once the callback reference is empty, so the
        // older cache stays.
        if (!TextUtils.isEmpty(content) && resultCallbackRef.get() != null) {
            Logger.log(LOG_TAG, "content save as cache");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = AppContext.getInstance().getContext()
                        .openFileOutput(CACHE_FILE, Context.MODE_PRIVATE);
                fileOutputStream.write(content.getBytes());
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    // Delivers the cached feed to the callback; returns whether the cache could be used.
    @Override
    public boolean isOpen() {
        try {
            String cache = readCache(CACHE_FILE);
            if (!TextUtils.isEmpty(cache)) {
                Logger.log(LOG_TAG, "read cache success %s", cache);
                ApiTask.ContentParser<FeedItem> parser = parserRef.get();
                PageResult pageResult = null;
                if (parser != null) {
                    pageResult = parser.parse(cache);
                }
                // A page without items is treated like a missing cache: the exception is caught
                // below and the method returns false.
                if (pageResult != null && pageResult.items != null) {
                    // Cached pages are marked as a success with code 0, whatever the stored
                    // response said.
                    pageResult.code = 0;
                    pageResult.success = true;
                    ApiTask.ResultCallback<FeedItem> callback = resultCallbackRef.get();
                    if (callback != null) {
                        callback.onResult(pageResult, mode != 1);
                    }
                    // Returns true even when the callback is gone, since the cache itself parsed.
                    return true;
                } else {
                    throw new IOException("cache file is no exit");
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing file before the first write, is logged and ends in
            // false.
            Logger.logException(e);
        }
        return false;
    }
}
