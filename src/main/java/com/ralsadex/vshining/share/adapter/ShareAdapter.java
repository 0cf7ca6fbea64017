/*
 * Grid adapter for a single page of share targets, showing each target's app icon and label as
 * read from its ResolveInfo through the PackageManager. SharePagerAdapter builds one of these per
 * page with that page's slice of ShareParams.
 */
package com.ralsadex.vshining.share.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.vshining.share.ShareParams;

import gotube.video.downloader.pro.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

  private List<ShareParams> items;
  private Context context;

  public ShareAdapter(Context context, List<ShareParams> items) {
    this.context = context;
    this.items = items;
  }

  public ShareParams getShareItem(int position) {
    return items.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getShareItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    // New rows are inflated once and their ViewHolder is stored as the view's tag; recycled rows
    // read the holder back from that tag.
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.share_item_new, null);
      viewHolder = new ViewHolder(convertView);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // The icon and label are loaded from the PackageManager on every bind and are not cached.
    PackageManager packageManager = context.getPackageManager();
    ResolveInfo resolveInfo = items.get(position).resolveInfo;

    viewHolder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
    viewHolder.label.setText(resolveInfo.loadLabel(packageManager).toString());

    return convertView;
  }

  class ViewHolder {
    TextView label;
    ImageView icon;

    /**
     * Stores itself as the view's tag so that getView can reuse the looked-up child views.
     */
    public ViewHolder(View view) {
      label = (TextView) view.findViewById(R.id.item_title);
      icon = (ImageView) view.findViewById(R.id.item_icon);
      view.setTag(this);
    }
  }
}
