/*
 * Binds feed items into the info row: title, view count with source, duration and a thumbnail.
 * Taps on the download button go to an optional listener. The listener is wired when each holder
 * is attached, so setListener must be called before rows are created for the button to respond.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.vshining.image.GlideImageLoader;
import com.ralsadex.vshining.main.adapter.BaseLoadMoreAdapter;
import com.ralsadex.vshining.main.adapter.CommonViewHolder;

import gotube.video.downloader.pro.R;

class PopularAdapter extends BaseLoadMoreAdapter<FeedItem> {

    private OnDownloadClickListener listener;

    PopularAdapter(Context context) {
        super(context, R.layout.recyele_item_info);
    }

    @Override
    protected void attachHolder(final CommonViewHolder holder) {
        super.attachHolder(holder);
        if (listener != null && holder.getView(R.id.download) != null) {
            final TextView downloadBt = (TextView) holder.getView(R.id.download);
            downloadBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not bind time, so it matches the row's
                    // current place after inserts or removals.
                    listener.onDownloadClick(items.get(holder.getAdapterPosition()));
                }
            });
        }
    }

    @Override
    protected void convert(CommonViewHolder holder, FeedItem item) {
        holder.setText(R.id.title, item.title);
        Resources resources = context.getResources();
        String total = resources.getString(R.string.total_views);
        // The first format argument is the view count, a space and the total_views text; the
        // second is the source name.
        holder.setText(R.id.source, String.format(resources.getString(R.string.views_source), item.viewCount + " " + total, item.source));
        holder.setText(R.id.duration, item.duration);
        ImageView thumb = (ImageView) holder.getView(R.id.thumb);
        GlideImageLoader.getInstance().loadDefaultThumb(context, item.thumbnailUrl, thumb);
    }

    void setListener(OnDownloadClickListener aListener) {
        this.listener = aListener;
    }

    interface OnDownloadClickListener {
        void onDownloadClick(FeedItem item);
    }
}
