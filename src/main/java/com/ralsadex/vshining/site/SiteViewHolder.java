/*
 * Base RecyclerView holder for site rows. Subclasses implement bind and may override onAction. The
 * helpers here look views up by id inside itemView and set text, image, tag or click listener.
 * Each helper does nothing when the id is not in the layout, so the same calls work across layouts
 * that lack some views.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.vshining.main.SiteInfo;

public abstract class SiteViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept only to resolve string resources in setTextRes.
     */
    private final Context context;
    public SiteViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public abstract void bind(SiteInfo info);

    public void setOnClick(int resId, View.OnClickListener listener) {
        View view = itemView.findViewById(resId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setTextRes(int resId, int textRes) {
        // Goes through setText rather than the view itself, so a subclass that overrides setText
        // also handles text given as a resource.
        setText(resId, context.getResources().getString(textRes));
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = (TextView) itemView.findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setImageRes(int viewId, int srcId) {
        ImageView iconView = (ImageView) itemView.findViewById(viewId);
        if (iconView != null) {
            iconView.setImageResource(srcId);
        }
    }

    public void setTag(int viewId, Object tag) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setTag(tag);
        }
    }

    /**
     * Does nothing here. Overrides receive the adapter and the row position and use them to wire
     * listeners.
     */
    public void onAction(SitesAdapter adapter, int position) {
    }
}
