/*
 * Glide module that points Glide's disk cache at the app's image directory and reuses the memory
 * cache and bitmap pool owned by the GlideImageLoader singleton.
 */
package com.ralsadex.vshining.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.StorageDirs;

import gotube.video.downloader.pro.R;

public class GlideGlobalConfig implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
        //nothing to do

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on views under this id rather than the view's plain tag, so
        // other code can still use setTag.
        ViewTarget.setTagId(R.id.glide_tag);
        String imageCacheDir = StorageDirs.getDirPath(DirType.image);
        // The disk cache lives in a "glide" subfolder with a limit of Integer.MAX_VALUE bytes,
        // about 2 GB.
        builder.setDiskCache(new DiskLruCacheFactory(imageCacheDir, "glide", Integer.MAX_VALUE));
        builder.setMemoryCache(GlideImageLoader.getInstance().memoryCache);
        builder.setBitmapPool(GlideImageLoader.getInstance().bitmapPool);
    }
}
