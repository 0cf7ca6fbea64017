/*
 * Lists video sites with description, icon and a no-download badge, and supports a delete mode
 * entered by long-pressing a row. A long press turns delete mode on and reports the row to the
 * listener. convert shows each row's delete button only when a listener is set and delete mode is
 * on. removeSite passes a site to SiteManager.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.view.View;

import com.ralsadex.vshining.main.adapter.BaseLoadMoreAdapter;
import com.ralsadex.vshining.main.adapter.CommonViewHolder;

import gotube.video.downloader.pro.R;

public class SiteAdapter extends BaseLoadMoreAdapter<SiteInfo> {

    private OnItemLongClickListener<SiteInfo> listener;
    private boolean deleteMode = false;

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, int pos, T item);
    }

    public SiteAdapter(Context ctx) {
        super(ctx, R.layout.recycle_item_video_sites);
    }

    @Override
    protected void attachHolder(final CommonViewHolder holder) {
        super.attachHolder(holder);
        // The long-press handler is attached only if setOnItemLongClickListener ran before this
        // holder was created.
        if (listener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    boolean handled = false;
                    // getAdapterPosition gives -1 for a row that is being removed or not yet laid
                    // out. Such presses return false, so the event is not consumed.
                    if (pos >= 0 && pos < items.size()) {
                        setDeleteMode(true);
                        listener.onItemLongClick(v, pos, items.get(pos));
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    protected void convert(CommonViewHolder holder, SiteInfo item) {
        holder.setText(R.id.item_desc, item.getDescription());
        holder.setImageRes(R.id.item_icon, item.getIcon());
        holder.setVisible(R.id.item_no_download, item.isNoDownload());
        // Delete mode is read at bind time, so a change shows on rows only as they are bound
        // again.
        if (listener != null && isDeleteMode()) {
            holder.setVisible(R.id.delete_btn, true);
        } else {
            holder.setVisible(R.id.delete_btn, false);
        }
    }

    public void removeSite(SiteInfo site) {
        if (site != null) {
            // Only SiteManager is told; this adapter's own item list is not changed here.
            SiteManager.getInstance(context).removeSite(site);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<SiteInfo> listener) {
        this.listener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        if (this.deleteMode == deleteMode) return;
        this.deleteMode = deleteMode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

}
