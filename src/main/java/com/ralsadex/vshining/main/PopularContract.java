/*
 * Pairs the popular-list presenter, which refreshes, loads more and cancels, with the view it
 * drives through full replacement, appended pages and the refresh spinner.
 */
package com.ralsadex.vshining.main;

import com.ralsadex.vshining.main.callback.BaseView;
import com.ralsadex.vshining.main.callback.Refreshable;

public interface PopularContract {
    interface Presenter extends Refreshable {
    }

    interface PopularView extends BaseView<Presenter> {

        void showData(PageResult<FeedItem> result);

        void setRefreshing(boolean isRefreshing);

        void appendData(PageResult<FeedItem> result);
    }
}
