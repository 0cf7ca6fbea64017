/*
 * View holder used for every row: it looks child views up by id, keeps them in a small cache, and
 * offers chainable setters that each return the holder.
 */
package com.ralsadex.vshining.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private final SparseArray<View> views;
    public View rootView;

    public CommonViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        this.views = new SparseArray<>(10);
    }

    public CommonViewHolder setOnClick(int viewId, View.OnClickListener onClickListener) {
        View view = getView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setImageRes(int viewId, int res) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(res);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean isVisible) {
        View view = getView(viewId);
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its space.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * A lookup that finds nothing stores null, so it is retried on the next call. The cast is
     * unchecked, so a wrong type fails where the caller assigns the result.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setChecked(int viewId, boolean isChecked) {
        View view = getView(viewId);
        // Views that are neither kind are left unchanged.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(isChecked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(isChecked);
        }
        return this;
    }
}
