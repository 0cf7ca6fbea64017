/*
 * Calls onLoadMore while the user scrolls down a list whose layout manager is a
 * LinearLayoutManager or a subclass of it.
 */
package com.ralsadex.vshining.main.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled down and its last item is visible.
 */
public abstract class OnRecycleScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Upward or no scrolling (dy <= 0) and any other layout manager never trigger it.
        if (dy > 0 && layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // With 20 items this fires when position 19 is visible, and again on each later
            // downward scroll event while it stays visible.
            if (lastVisible == layoutManager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
