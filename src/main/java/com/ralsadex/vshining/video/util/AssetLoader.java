package com.ralsadex.vshining.video.util;

import android.content.Context;

import com.ralsadex.base.utils.AssetReader;

import java.io.IOException;

/**
 * Reads the scripts the app injects into pages.
 */
public class AssetLoader {

    public static String loadAsset(Context context, String name) throws IOException {
        return AssetReader.readAssetText(context, name, "UTF-8");
    }
}
