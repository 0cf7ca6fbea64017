/*
 * Shows video search results for a keyword, with a filter check box, loading, error and empty
 * states, and a banner ad. search() resets state and asks SearchSource to load; the source answers
 * through onResults or onError, and scrolling to the last row calls loadMore while the adapter
 * allows it. Toggling the filter re-filters what the adapter already holds instead of searching
 * again. onActivityCreated must run before search() or any scroll, since it creates the adapter
 * and source those paths use.
 */
package com.ralsadex.vshining.search.video;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralsadex.analytics.Analytics;
import com.ralsadex.ui.helper.ToastHelper;
import com.ralsadex.vshining.search.BaseFragment;
import com.ralsadex.vshining.search.SearchAnalytics;
import com.ralsadex.vshining.search.SearchCallbacks;
import com.ralsadex.vshining.search.SearchHost;
import com.ralsadex.vshining.video.VideoSource;
import com.wcc.framework.network.NetworkHelper;

import gotube.video.downloader.pro.R;

import java.util.List;

/**
 * search fragment class
 */

public class SearchVideoFragment extends BaseFragment implements VideoClickListener,
        SearchResultListener {

    private RecyclerView recyclerView;
    private CheckBox checkBox;
    private FrameLayout checkLayout;
    private VideoListAdapter resultAdapter;
    private SearchSource searchSource;
    private RelativeLayout emptyLayout;
    private LinearLayout historyEmptyLayout;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    private EditText searchEditText;
    private FrameLayout backButton;
    /**
     * Mirrors the check box; onResults passes it to addVideos so later pages get the same filter,
     * and search() resets it to true.
     */
    private boolean checked = true;
    private SearchCallbacks searchNavigator;
    private String keyword;
    private long searchStartTime;
    /**
     * Analytics label for the request in flight: search() sets the first-page label and the scroll
     * listener switches to the load-more one.
     */
    private String searchType = "search_videos_check";
    /**
     * Set by a short page in onResults; while set, loadResults will not re-enable load-more.
     * search() clears it.
     */
    private boolean reachedEnd = false;
    /**
     * Lets showLayout reveal a banner that finished loading before results appeared.
     */
    private boolean adLoaded = false;

    private AdView adView;

    /**
     * If the ad loads while results are visible it is shown at once; otherwise showLayout shows it
     * on the next switch to results.
     */
    private void initAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                    logAdShown();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle bundle = new Bundle();
                bundle.putInt("error", errorCode);
                bundle.putString("page_name", "SearchFragment");
                Analytics.logEvent("admob_banner_load_fail", bundle);
            }
        });
    }

    private void logAdShown() {
        Bundle bundle = new Bundle();
        bundle.putString("page_name", "SearchFragment");
        Analytics.logEvent("admob_banner_show", bundle);
    }

    private void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can reach the bottom; while offline, each such scroll
                // shows a toast and returns before any position check.
                if (dy > 0) {
                    NetworkHelper networkUtils = NetworkHelper.getInstance();
                    if (!networkUtils.isConnected()) {
                        ToastHelper.show(context, R.string.toast_fail_none_network, false);
                        return;
                    }
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) SearchVideoFragment.this.recyclerView.getLayoutManager();
                    // True only when the final row is on screen, e.g. 20 items with last visible
                    // position 19.
                    boolean isBottom = layoutManager.findLastVisibleItemPosition() + 1 == resultAdapter.getItemCount();
                    if (isBottom && resultAdapter.isLoadMoreEnabled()) {
                        searchType = "search_load_more";
                        searchStartTime = System.currentTimeMillis();
                        searchSource.loadMore();
                    }
                }

            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checked = isChecked;
                // isPressed holds only for a touch on the box itself, so setChecked calls from
                // search() or from the frame below just update checked, and the filter runs once
                // per tap.
                if (compoundButton.isPressed()) {
                    onFilterToggled(isChecked);
                }
            }
        });
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame flips the box and re-filters directly, because the box listener
                // ignores changes it did not see pressed.
                boolean wasChecked = checkBox.isChecked();
                checkBox.setChecked(!wasChecked);
                onFilterToggled(!wasChecked);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNavigator.onBackRequested(2);
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNavigator.searchKeyword(searchEditText.getText().toString());
            }
        });

    }

    /**
     * Exactly one of the four state layouts ends up visible. The banner appears, and a show event
     * is logged, only for the result layout with a loaded ad, so each such switch logs again.
     */
    private void showLayout(LinearLayout layout) {
        resultLayout.setVisibility(layout == resultLayout ? View.VISIBLE : View.GONE);
        historyEmptyLayout.setVisibility(layout == historyEmptyLayout ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(layout == errorLayout ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(layout == loadingLayout ? View.VISIBLE : View.GONE);

        if (layout == resultLayout && adLoaded) {
            adView.setVisibility(View.VISIBLE);
            logAdShown();
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a searched keyword there is nothing to filter; the list still returns to the top.
     */
    private void onFilterToggled(boolean isChecked) {
        if (!TextUtils.isEmpty(keyword)) {
            loadResults(isChecked);
        }
        recyclerView.scrollToPosition(0);
    }

    private void updateEmptyState(int filteredCount) {
        emptyLayout.setVisibility(filteredCount == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(filteredCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Logs supported counts from the adapter before filtering, then applies the filter. With the
     * filter on and fewer than 10 matches, load-more is switched off; otherwise it is switched
     * back on unless the last page was short. E.g. filter on with 7 matches disables it; turning
     * the filter off after a full page re-enables it.
     */
    private void loadResults(boolean isChecked) {

        SearchAnalytics.logUncheckedVideo(keyword,
                resultAdapter.countSupported(0),
                resultAdapter.countSupported(10),
                resultAdapter.countSupported(5));

        int filteredCount = resultAdapter.applyFilter(isChecked);
        if (filteredCount < 10 && isChecked) {
            resultAdapter.setLoadMoreEnabled(false);
        } else {
            if (!reachedEnd) {
                resultAdapter.setLoadMoreEnabled(true);
            }
        }
        resultAdapter.notifyDataSetChanged();
        updateEmptyState(filteredCount);
    }

    /**
     * Only inflates and finds views; adapter, source, listeners and ads are attached in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_video, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_recycle_view);
        checkBox = (CheckBox) rootView.findViewById(R.id.search_check);
        checkLayout = (FrameLayout) rootView.findViewById(R.id.search_check_layout);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.search_result_layout);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.support_empty);
        searchEditText = (EditText) rootView.findViewById(R.id.search_text);
        backButton = (FrameLayout) rootView.findViewById(R.id.back);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.search_loading);
        historyEmptyLayout = (LinearLayout) rootView.findViewById(R.id.history_empty);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.search_error);
        adView = (AdView) rootView.findViewById(R.id.ad_view);
        return rootView;
    }

    /**
     * Code -1 is a hand-off, not a failure: the host opens the url. Other codes show the
     * history-empty view only when no video is loaded, so a failed load-more keeps the list, and
     * log zero results with the code.
     */
    @Override
    public void onError(int code, String url) {
        if (code == -1) {
            searchNavigator.loadUrl(url);
        } else {
            if (resultAdapter.getVideoCount() < 1) {
                showLayout(historyEmptyLayout);
            }
            long searchTime = System.currentTimeMillis() - searchStartTime;
            SearchAnalytics.logSearchResult(searchType, keyword, 0, searchTime, code);
        }

    }

    /**
     * Type 0 is a fresh list and returns to the top; every call shows the result layout. E.g. a
     * 12-item page sets reachedEnd and disables load-more, while a 20-item page enables it. The
     * count addVideos returns under the current filter drives the empty view.
     */
    @Override
    public void onResults(int type, List<SearchVideoInfo> videoInfos) {
        if (type == 0) {
            recyclerView.scrollToPosition(0);
        }
        showLayout(resultLayout);

        // fewer than 20 results means there is nothing more to load
        if (videoInfos.size() < 20) {
            reachedEnd = true;
            resultAdapter.setLoadMoreEnabled(false);
        } else {
            resultAdapter.setLoadMoreEnabled(true);
        }
        int filteredCount = resultAdapter.addVideos(videoInfos, checked);
        resultAdapter.notifyDataSetChanged();

        updateEmptyState(filteredCount);

        long searchTime = System.currentTimeMillis() - searchStartTime;
        SearchAnalytics.logSearchResult(searchType, keyword, resultAdapter.getSupportedCount(), searchTime, 0);
    }

    /**
     * The host activity must implement SearchHost and return non-null callbacks, used here for
     * back, search, url loading and hiding the keyboard.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SearchHost searchHost = (SearchHost) context;
        if (searchHost == null) {
            throw new NullPointerException("activity must implements ISearchHandle");
        }
        searchNavigator = searchHost.getSearchCallbacks();
        if (searchNavigator == null) {
            throw new NullPointerException("ISearchListener can not be null");
        }
    }

    /**
     * An empty keyword only shows a toast. Otherwise the loading view appears; offline it is
     * replaced by the error view and the old list and filter stay. Online, the filter, timer,
     * label and end flag reset, the load starts by keyword alone when url is empty or with a
     * source guessed from the url suffix, and the adapter is cleared.
     */
    public void search(String newKeyword, String url) {
        if (TextUtils.isEmpty(newKeyword)) {
            ToastHelper.show(context, R.string.search_keyword_empty, false);
            return;
        }

        keyword = newKeyword;
        searchEditText.setText(newKeyword);
        showLayout(loadingLayout);
        searchNavigator.hideInput(searchEditText);
        NetworkHelper networkUtils = NetworkHelper.getInstance();
        if (!networkUtils.isConnected()) {
            showLayout(errorLayout);
        } else {
            checked = true;
            checkBox.setChecked(checked);

            searchStartTime = System.currentTimeMillis();
            searchType = "search_videos_check";
            reachedEnd = false;
            if (TextUtils.isEmpty(url)) {
                searchSource.load(keyword);
            } else {
                VideoSource videoSource = VideoSource.guessSourceFromURLBySuffix(url);
                searchSource.load(keyword, videoSource);
            }
            resultAdapter.clearVideos();
        }
    }


    @Override
    public void onVideoClick(String url) {
        searchNavigator.loadUrl(url);
    }

    /**
     * The adapter and source must exist before setupListeners, whose handlers use both; this
     * fragment listens to each.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resultAdapter = new VideoListAdapter(context);
        searchSource = new SearchSource(context);
        searchSource.setSearchSourceListener(this);

        resultAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(resultAdapter);
        setupListeners();
        initAds();
    }

    /**
     * Releases the source, adapter and banner and drops the host callbacks; context is nulled
     * after the superclass call.
     */
    @Override
    public void onDestroy() {
        searchSource.destroy();
        if (resultAdapter != null) {
            resultAdapter.release();
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        searchNavigator = null;
        super.onDestroy();
        context = null;
    }

}
