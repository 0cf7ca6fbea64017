/*
 * Turns one share request into one entry per app on the device that can receive it, for a chooser
 * shown in pages. build must run before getItems or getPageCount return anything, and each build
 * replaces the earlier list.
 */
package com.ralsadex.vshining.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities that take an ACTION_SEND of the request's type, one ShareParams per
 * target, six to a page.
 */
public class ShareItemBuilder {
    private static final int PAGE_SIZE = 6;

    private List<ShareParams> items = new ArrayList<>();

    public void build(Context context, ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // App and link shares send text; every other type is offered to apps that take video
        // files.
        if (params.shareType == ShareType.app || params.shareType == ShareType.url) {
            intent.setType("text/plain");
        } else {
            intent.setType("video/*");
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(intent, 0);

        items = new ArrayList<>();
        for (ResolveInfo resolveInfo : targets) {
            ShareParams item = new ShareParams();
            // Each entry copies the request and adds its own target.
            item.shareType = params.shareType;
            item.resolveInfo = resolveInfo;
            item.subject = params.subject;
            item.video = params.video;
            item.filePath = params.filePath;
            items.add(item);
        }
    }

    public int getPageCount() {
        // Rounds up: 7 targets give (7 + 5) / 6 = 2 pages, and no targets give 0.
        return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    public List<ShareParams> getItems() {
        return items;
    }
}
