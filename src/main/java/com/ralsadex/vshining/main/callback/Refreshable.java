/*
 * Actions a paged list screen offers: reload, fetch the next page, and cancel.
 */
package com.ralsadex.vshining.main.callback;

public interface Refreshable {
    void refresh();

    void loadMore();

    void cancel();
}
