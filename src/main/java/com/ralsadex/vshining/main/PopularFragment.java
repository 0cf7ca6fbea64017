/*
 * Shows a pull-to-refresh feed list with endless scrolling, item detail, download and retry;
 * subclasses supply the presenter and the analytics event names. onCreateView finds the views,
 * then setupViews builds the adapter, creates the presenter and starts the first refresh. The
 * presenter answers through showData, appendData and setRefreshing, which switch between the
 * progress view and the list, update the hasMore gate and log timings through EventTracker. Each
 * refresh and load-more records a start time and a "click" or "pull" source for those events.
 */
package com.ralsadex.vshining.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.ui.helper.ToastHelper;
import com.ralsadex.vshining.download.DownloadHelper;
import com.ralsadex.vshining.main.adapter.BaseLoadMoreAdapter;
import com.ralsadex.vshining.main.adapter.OnRecycleScrollListener;
import com.ralsadex.vshining.manager.BaseTabFragment;
import com.ralsadex.vshining.search.DetailActivity;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoSource;
import com.wcc.framework.log.Logger;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.util.ListUtils;

import gotube.video.downloader.pro.R;

public abstract class PopularFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener,
        PopularContract.PopularView {

    private ProgressView progressView;
    private RecyclerView recyclerView;
    private PopularAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private PopularContract.Presenter presenter;
    /**
     * Gates scroll-triggered loading: it is cleared when a load-more starts and set again from
     * each appended result, so scrolling starts at most one request until an answer arrives.
     */
    private boolean hasMore = true;
    private Activity activity;
    /**
     * Start of the last refresh that a retry tap or a pull triggered, or 0 until then. It drives
     * both the one-hour expiry check and the refresh timing event.
     */
    private long lastFetchTime = 0L;
    private long loadMoreStartTime = 0L;
    private String refreshSource = "";
    private String loadMoreSource = "";

    private void setupViews() {
        // The progress view covers the screen while the swipe layout stays hidden and disabled
        // until showData gets a non-empty page.
        progressView.showLoading();

        progressView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshSource = "click";
                if (NetworkHelper.getInstance().isConnected()) {
                    progressView.showLoading();
                    // Setting the time here means a failure of this retry is logged, because
                    // showData logs failures only once lastFetchTime is non-zero or when the
                    // result is null.
                    lastFetchTime = System.currentTimeMillis();
                    presenter.refresh();
                } else {
                    ToastHelper.show(activity, R.string.toast_fail_none_network, false);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setColorSchemeResources(R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        adapter = new PopularAdapter(activity);
        adapter.setOnItemClickListener(new BaseLoadMoreAdapter.OnItemClickListener<FeedItem>() {
            @Override
            public void onItemClick(View view, int position, FeedItem item) {
                if (!NetworkHelper.getInstance().isConnected()) {
                    ToastHelper.show(activity, R.string.toast_fail_none_network, false);
                } else {
                    Bundle bundle = new Bundle();
                    // Logged with the bare event prefix as the event name before the detail screen
                    // opens on the item's watch link.
                    bundle.putString("item_id", String.valueOf(item.id));
                    EventTracker.track(getEventPrefix(), bundle);
                    DetailActivity.start(activity, item.watchLink);
                }
            }
        });
        adapter.setListener(new PopularAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(final FeedItem item) {
                downloadVideo(item);
            }
        });
        adapter.setOnRetryListener(new BaseLoadMoreAdapter.OnRetryListener() {
            @Override
            public void onRetry() {
                loadMoreSource = "click";
                loadMore();
            }
        });
        recyclerView.setAdapter(adapter);

        // This first refresh leaves lastFetchTime at 0, so the first pull refresh always counts as
        // expired and fetches, unless a retry tap has set the time first.
        presenter = createPresenter();
        presenter.refresh();
    }

    private boolean isCacheExpired() {
        // 60 * 60 * 1000 is one hour in milliseconds. A pull 30 minutes after the last fetch gives
        // 1,800,000, which is not over 3,600,000, so onRefresh only stops the spinner.
        return System.currentTimeMillis() - lastFetchTime > 60 * 60 * 1000L;
    }

    public abstract PopularContract.Presenter createPresenter();

    private void loadMore() {
        loadMoreStartTime = System.currentTimeMillis();
        // Clears the adapter's failed state before the presenter sends the next page request.
        adapter.setLoadFailed(false);
        presenter.loadMore();
    }

    public abstract String getRefreshEventName();

    public abstract String getLoadMoreEventName();

    public abstract String getEventPrefix();

    private OnRecycleScrollListener scrollListener = new OnRecycleScrollListener() {
        @Override
        public void onLoadMore() {
            if (hasMore) {
                Logger.debug("RecycleItemFragment", "LOAD MORE ");
                // Cleared before the request, so further scroll callbacks while it runs start no
                // second load.
                hasMore = false;
                loadMoreSource = "pull";
                loadMore();
            }
        }
    };

    private void findViews(View view) {
        progressView = (ProgressView) view.findViewById(R.id.progress_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        activity = getActivity();
        findViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onRefresh() {
        adapter.setLoadFailed(false);
        refreshSource = "pull";
        if (NetworkHelper.getInstance().isConnected()) {
            if (isCacheExpired()) {
                lastFetchTime = System.currentTimeMillis();
                presenter.refresh();
            } else {
                setRefreshing(false);
            }
        } else {
            ToastHelper.show(activity, R.string.toast_fail_none_network, false);
            setRefreshing(false);
        }
    }

    @Override
    public void showData(PageResult<FeedItem> result) {
        if (result != null && !ListUtils.isEmpty(result.items)) {
            hasMore = result.hasMore;
            progressView.hideLoading();
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
            adapter.replaceData(result.items, hasMore);
        } else if (ListUtils.isEmpty(adapter.getData())) {
            if (NetworkHelper.getInstance().isConnected()) {
                progressView.setErrorText(getString(R.string.no_data_try_later));
            }
            progressView.showError();
        }
        // && binds tighter than ||, so this logs when the result is null (code -3) or when it
        // failed after a recorded fetch time. Successful refreshes log nothing here.
        if (result == null || !result.success && lastFetchTime != 0L) {
            EventTracker.trackFrom(getRefreshEventName(), refreshSource, lastFetchTime, result == null ? -3 : result.code);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void appendData(PageResult<FeedItem> result) {
        if (result == null) {
            // A null result reopens the gate so the next scroll can try again, and passes the
            // adapter no items with the more-flag off.
            hasMore = true;
            adapter.addData(null, false);
        } else {
            hasMore = result.hasMore;
            adapter.addData(result.items, hasMore);
        }
        // Logged for every appended result, successful or not, with -3 standing for a null result.
        EventTracker.trackFromSource(getLoadMoreEventName(), loadMoreSource, loadMoreStartTime, result == null ? -3 : result.code);
    }

    @Override
    public void setPresenter(PopularContract.Presenter presenter) {
        if (presenter == null) {
            throw new NullPointerException();
        }
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops the running request and queued results, so nothing reaches this fragment's
            // views after it is destroyed.
            presenter.cancel();
        }
    }

    private void downloadVideo(FeedItem item) {
        // valueOf needs item.source to equal a VideoSource constant name exactly; otherwise it
        // throws IllegalArgumentException.
        Video video = new Video(VideoSource.valueOf(item.source));
        video.vid = item.vid;
        video.title = item.title;
        video.duration = item.duration;
        video.watchLink = item.watchLink;
        video.resInfoUrl = item.watchLink;
        video.thumbnailUrl = item.thumbnailUrl;
        Bundle bundle = new Bundle();
        bundle.putString("item_id", video.vid);
        // The event name is the subclass prefix with "download_click" appended directly, with no
        // separator.
        EventTracker.track(getEventPrefix() + "download_click", bundle);
        DownloadHelper.downloadVideo(activity, video);
    }
}
