package com.ralsadex.mime;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeHelper {

    /**
     * The MIME type for a file extension (without the dot), or null when it is unknown.
     */
    public static String getMimeType(String ext) {
        if (ext == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }
}
