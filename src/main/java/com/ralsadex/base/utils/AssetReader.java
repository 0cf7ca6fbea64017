/*
 * Reads a whole asset file from the app's assets into one string decoded with the given charset.
 */
package com.ralsadex.base.utils;

import android.content.Context;

import com.ralsadex.wink.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static String readAssetText(Context context, String name, String charset) throws IOException {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so an asset of any length is read,
            // limited only by memory.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            // Runs whether reading succeeds or throws; an IOException still reaches the caller.
            IoUtils.closeQuietly(in);
        }
    }
}
