/*
 * Wraps a SiteItemViewHolder built on the same item view. Binding and click wiring go to that
 * inner holder. This holder writes the R.id.textView label itself and sets it to the site_add
 * string each time onAction runs.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.vshining.main.SiteInfo;

import gotube.video.downloader.pro.R;

public class SiteAddViewHolder extends SiteViewHolder {
    SiteItemViewHolder itemHolder;
    public SiteAddViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemHolder = new SiteItemViewHolder(context, itemView);
    }

    @Override
    public void setText(int viewId, CharSequence text) {
        // The label view is written here directly. Every other id goes to the inner holder, which
        // shares this holder's itemView.
        if (viewId == R.id.textView) {
            TextView textView = (TextView) itemView.findViewById(viewId);
            textView.setText(text);
        } else {
            itemHolder.setText(viewId, text);
        }
    }
    @Override
    public void bind(SiteInfo info) {
        itemHolder.bind(info);
    }

    @Override
    public void onAction(SitesAdapter adapter, int position) {
        itemHolder.onAction(adapter, position);
        // This runs after the inner holder has wired its clicks. setTextRes resolves the string
        // and calls this class's setText, which lands in the label branch above.
        setTextRes(R.id.textView, R.string.site_add);
    }
}
