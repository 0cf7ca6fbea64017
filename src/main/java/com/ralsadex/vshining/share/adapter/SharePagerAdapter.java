/*
 * Pages the share targets into grids of six and sends a share intent for the target that is
 * tapped. When a target is picked, the popup is dismissed and the choice is routed one of three
 * ways. An app share sends a text store link. A video is sent as a file to two listed packages.
 * Any other video target, or a video with no file path, gets a text message holding the watch
 * link. Every route ends in startShareIntent, which aims an ACTION_SEND intent at the chosen
 * activity and picks text or file payload from the share type.
 */
package com.ralsadex.vshining.share.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsadex.vshining.share.ShareLogger;
import com.ralsadex.vshining.share.ShareParams;
import com.ralsadex.vshining.share.ShareType;
import com.ralsadex.vshining.share.SharePopup;

import gotube.video.downloader.pro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {

  private Context context;
  private List<ShareParams> shareItems;
  private int pageCount;
  /**
   * Number of targets on each grid page; instantiateItem uses it to slice shareItems.
   */
  private int pageSize = 6;


  public SharePagerAdapter(Context context, List<ShareParams> shareItems, int pageCount) {
    this.context = context;
    this.shareItems = shareItems;
    this.pageCount = pageCount;
  }

  /**
   * Uses the app-name legend string as both subject and first line, followed by the store details
   * URL built from this app's package name.
   */
  private void shareAppLink(ShareParams shareParams) {
    Resources res = context.getResources();
    String subject = res.getString(R.string.legend, res.getText(R.string.app_name));
    String packageName = context.getPackageName();
    String url = "https://play.google.com/store/apps/details?id=" + packageName;

    StringBuilder builder = new StringBuilder(subject);
    builder.append("\n").append(url);

    shareParams.subject = subject;

    startShareIntent(shareParams, builder.toString());
  }

  private void startShareIntent(ShareParams shareParams, String content) {
    String packageName = shareParams.resolveInfo.activityInfo.packageName;

    Intent shareIntent = new Intent(Intent.ACTION_SEND);

    ShareType shareType = shareParams.shareType;
    if (shareType.equals(ShareType.app) || shareType.equals(ShareType.url)) {
      shareIntent.setType("text/plain");
    } else {
      shareIntent.setType("video/*");
    }
    shareIntent.setComponent(new ComponentName(packageName,
        shareParams.resolveInfo.activityInfo.name));
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareParams.subject);

    if (shareType.equals(ShareType.app) || shareType.equals(ShareType.url)) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, content);
    } else {
      Uri uri = Uri.fromFile(new File(content));
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    }

    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(Intent.createChooser(shareIntent, shareParams.subject));
  }

  /**
   * With a title, the message is "[source] title", then the share-from line, then the link, each
   * on its own line. Without a title, the first line holds the source, the recommended-video text,
   * a dash, the publish time (or the current time when that is empty) and the share-from line, and
   * the link follows on the next line.
   */
  private void shareVideoLink(ShareParams shareParams) {

    String link = shareParams.video.watchLink;
    String videoTitle = shareParams.video.getTitle();

    String videoTime = shareParams.video.publishTime;
    if (TextUtils.isEmpty(videoTime)) {
      videoTime = currentTimeText();
    }

    String shareLine = context.getString(R.string.share_from_legend, context.getText(R.string.app_name));

    StringBuilder builder = new StringBuilder();
    if (TextUtils.isEmpty(videoTitle)) {
      Resources res = context.getResources();
      builder.append("[").append(shareParams.video.getSource()
          .toString()).append("]").append(" ")
          .append(res.getString(R.string.recommended_video)).append("-")
          .append(videoTime).append(" ")
          .append(shareLine).append("\n")
          .append(link);
    } else {
      builder.append("[").append(shareParams.video.getSource()
          .toString()).append("]").append(" ").append(videoTitle).append("\n")
          .append(shareLine).append("\n")
          .append(link);
    }
    startShareIntent(shareParams, builder.toString());
  }

  /**
   * Formats the current local time with the fixed pattern, which ends in a space; it is used only
   * when a video has no publish time.
   */
  private static String currentTimeText() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
    return sdf.format(new Date(System.currentTimeMillis()));
  }

  @Override
  public int getCount() {
    // Reports at least one page, so the pager still gets a page when pageCount is zero or
    // negative.
    return pageCount > 0 ? pageCount : 1;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view = View.inflate(context, R.layout.include_share_grid_view, null);
    GridView gridView = (GridView) view;
    // Page n covers indexes n*6 up to n*6+5, cut short at the end of the list; for example, with
    // 14 items page 2 gets items 12 and 13.
    int start = position * pageSize;
    int end = start + pageSize;

    final List<ShareParams> pageItems = new ArrayList<>();

    int counter = start;
    while (counter < shareItems.size() && counter < end) {
      pageItems.add(shareItems.get(counter));
      counter++;
    }

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        SharePopup.dismissShareMenu();
        ShareParams shareParams = pageItems.get(position);

        ActivityInfo activityInfo = shareParams.resolveInfo.activityInfo;
        // App shares always send the store link. A video with no file path falls back to sending
        // its link.
        if (shareParams.shareType.equals(ShareType.app)) {
          shareAppLink(shareParams);
        } else {
          String videoPath = shareParams.filePath;
          if (TextUtils.isEmpty(videoPath)) {
            // The type is changed to url before the call so that startShareIntent treats the
            // content as text and not as a file path.
            shareParams.shareType = ShareType.url;
            shareVideoLink(shareParams);
          } else {
            String packageName = activityInfo.packageName;
            // Only these two packages receive the local file itself; every other target gets the
            // link text instead, and that share is logged.
            if (packageName.equals("com.dewmobile.kuaiya")
                || packageName.equals("com.android.bluetooth")) {
              startShareIntent(shareParams, videoPath);
            } else {
                shareParams.shareType = ShareType.url;
                shareVideoLink(shareParams);
                ShareLogger.log(shareParams);
            }
          }
        }
      }
    });

    gridView.setAdapter(new ShareAdapter(context, pageItems));
    container.addView(gridView);
    return gridView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    try {
      container.removeView((GridView) object);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

}
