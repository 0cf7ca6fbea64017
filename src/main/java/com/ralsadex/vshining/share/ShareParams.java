package com.ralsadex.vshining.share;

import android.content.pm.ResolveInfo;

import com.ralsadex.vshining.video.Video;

/**
 * One share request, and once built, one share target (resolveInfo) for it.
 */
public class ShareParams {
    public ShareType shareType;
    public ResolveInfo resolveInfo;
    public String subject;
    public Video video;
    public String filePath;
}
