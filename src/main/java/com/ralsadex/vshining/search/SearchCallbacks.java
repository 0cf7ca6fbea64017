package com.ralsadex.vshining.search;

import android.view.View;

/**
 * What the search pages ask of their host.
 */
public abstract class SearchCallbacks {

    public abstract void showKeyboard();

    /**
     * A page's back button; page is the page that asks, 0 for one that must not close the host.
     */
    public abstract void onBackRequested(int page);

    public abstract void hideInput(View view);

    /** Opens url in the browser page. */
    public abstract void loadUrl(String url);

    /** Searches keyword: a URL or domain opens in the browser page, anything else in the video results. */
    public abstract void performSearch(String keyword, String url);

    /** Shows keyword in the home page's search box without searching. */
    public abstract void searchKeyword(String keyword);
}
