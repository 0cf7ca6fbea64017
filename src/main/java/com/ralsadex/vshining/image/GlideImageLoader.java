/*
 * Lazy singleton that owns the memory cache and bitmap pool that Glide is configured with, and
 * wraps common Glide requests. It offers a blocking bitmap fetch for notification icons and view
 * loads that set a placeholder and a scale mode, which run only while the given Activity is alive.
 * The cache and the pool are each sized to a quarter of the maximum heap, and the cache logs every
 * eviction.
 */
package com.ralsadex.vshining.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.wcc.framework.log.Logger;

import gotube.video.downloader.pro.R;

import java.util.concurrent.ExecutionException;

public class GlideImageLoader {
    private static final int maxHeapBytes = (int)(Runtime.getRuntime().maxMemory());
    /**
     * A quarter of the max heap in bytes, used separately for the cache and the pool; e.g. a 256
     * MB heap gives 64 MB each, half the heap together.
     */
    public static final int cacheSize = maxHeapBytes / 4;

    final LruResourceCache memoryCache;
    final LruBitmapPool bitmapPool;

    /**
     * The holder class defers creating the instance until getInstance is first called, and class
     * initialization guarantees a single instance.
     */
    private static class SingletonHolder {
        private static GlideImageLoader instance = new GlideImageLoader();
    }
    private GlideImageLoader() {
        Logger.debug("GlideGlobalConfig", "max heap size: %dMB, max cache size: %dMB",
                maxHeapBytes >> 20, cacheSize >> 20);
        memoryCache = new LoggingResourceCache(cacheSize);
        bitmapPool = new LruBitmapPool(cacheSize);
    }

    public static GlideImageLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null for an empty url without touching Glide; otherwise get() blocks the calling
     * thread until the bitmap is decoded at the requested size, and load errors surface as
     * ExecutionException.
     */
    public Bitmap loadBitmap(Context context, String url, int width, int height) throws InterruptedException, ExecutionException {
        Bitmap bitmap = null;
        if(TextUtils.isEmpty(url)) {
            return bitmap;
        }

        bitmap = Glide.with(context)
                .load(url).asBitmap()
                .into(width, height).get();

        return bitmap;
    }

    public void load(Context context, String url, int type, int resourceId, ImageView view) {
        // A non-Activity context, such as the application context, makes this return early, so
        // nothing is loaded.
        if(!isActivityAlive(context)) {
            return;
        }

        DrawableRequestBuilder builder = buildRequest(context, url, type, resourceId);
        builder.crossFade().into(view);
    }

    public void loadVideoThumb(Context context, String url, int size, ImageView view) {
        load(context, url, 1, R.drawable.ic_video_thumb, view);
    }

    public void loadDefaultThumb(Context context, String url, ImageView view) {
        load(context, url, 1, R.drawable.ic_default_thumbnail, view);
    }

    public boolean isActivityAlive(Context context) {
        boolean result = true;

        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            // The destroyed state can be read on API 17 and later; older versions only offer
            // isFinishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = !activity.isDestroyed();
            } else {
                result = !activity.isFinishing();
            }
        } else {
            result = false;
        }
        return result;
    }

    public DrawableRequestBuilder buildRequest(Context context, String url, int type, int resourceId) {
        DrawableRequestBuilder builder = Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // A zero or negative id means no placeholder; type 1 center-crops, type 2 fits, and any
        // other value keeps Glide's default scaling.
        if(resourceId > 0) {
            builder = builder.placeholder(resourceId);
        }
        switch (type) {
            case 1:
                builder = builder.centerCrop();
                break;
            case 2:
                builder = builder.fitCenter();
                break;
            default:
                break;
        }
        return builder;
    }

    // Memory cache that logs every evicted resource
    private static class LoggingResourceCache extends LruResourceCache {
        public LoggingResourceCache(int size) {
            super(size);
        }

        @Override
        protected void onItemEvicted(Key key, Resource<?> resource) {
            Object evicted = resource.get();
            int evictedSize = resource.getSize();
            int currentSize = getCurrentSize();
            Logger.debug("GlideGlobalConfig", "onResourceRemoved %s, size: %dMB, cache: %dMB",
                    evicted, evictedSize >> 20, currentSize >> 20);
            // Calling the super method keeps LruResourceCache's own eviction handling after the
            // log line.
            super.onItemEvicted(key, resource);
        }
    }
}
