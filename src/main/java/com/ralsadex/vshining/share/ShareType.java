package com.ralsadex.vshining.share;

/**
 * What is shared: app and url go out as text, video as the local file.
 */
public enum ShareType {
    app,
    url,
    video
}
