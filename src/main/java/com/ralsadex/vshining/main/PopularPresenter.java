/*
 * Drives the popular list: refresh asks for page 1, and loadMore asks for the next page with the
 * last good offset, both through an ApiTask that the subclass builds. Results come back through
 * resultCallback, which replaces a missing result, records the offset and runs dispatchResult on
 * the main thread, posting through a main-looper handler when the result arrives on another
 * thread. dispatchResult routes each result to the view as a replacement or an append. cancel
 * stops the latest task and drops results still queued.
 */
package com.ralsadex.vshining.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.app.AppContext;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.wink.util.Checks;
import com.wcc.common.task.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class PopularPresenter implements PopularContract.Presenter {

    private final PopularContract.PopularView view;
    private int page;
    private int offset;
    private ApiTask<FeedItem> loadTask;
    private Handler handler;

    public PopularPresenter(PopularContract.PopularView view) {
        this.view = Checks.checkNotNull(view, "Popular view is null!");
        // Registering here means the view already holds this presenter when the constructor
        // returns.
        this.view.setPresenter(this);
        // The handler keeps only a weak reference, so a queued message does not keep the presenter
        // alive.
        handler = new PresenterHandler(this, Looper.getMainLooper());
    }

    private ApiTask.ContentParser<FeedItem> parser = null;
    private ApiTask.ResultCallback<FeedItem> resultCallback = new ApiTask.ResultCallback<FeedItem>() {
        @Override
        public void onResult(PageResult<FeedItem> result, boolean loadMore) {
            if (result == null) {
                // A null result becomes an empty page with code -3. Its success flag stays false,
                // so dispatchResult stops the spinner.
                result = new PageResult<>();
                result.code = -3;
            }
            // Stored from pages that loaded, so a retry after a failure asks for the same page.
            if (result.code == 0) {
                offset = result.offset;
            }
            if (AppUtils.isMainThread()) {
                dispatchResult(result, loadMore);
            } else {
                // Hand the result over to the main thread
                Message msg = Message.obtain();
                msg.what = 31;
                // A Message carries one object, so the load-more flag rides on the result for the
                // handler to read back.
                result.loadMore = loadMore;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
    };

    protected abstract ApiTask<FeedItem> createTask(int page, HashMap<String, String> props,
                                                    ApiTask.ResultCallback<FeedItem> callback,
                                                    ApiTask.ContentParser<FeedItem> parser);

    private void fetchPage(int page, String url, HashMap<String, String> props) {
        // One parser is made on the first fetch and reused by every later task.
        if (parser == null) {
            parser = new VideoListParser();
        }
        loadTask = createTask(page, props, resultCallback, parser);
        loadTask.execute(url);
    }

    private void dispatchResult(PageResult<FeedItem> result, boolean isMore) {
        if (!result.success) {
            view.setRefreshing(false);
        }
        if (isMore) {
            view.appendData(result);
        } else {
            view.showData(result);
        }
    }

    @Override
    public void loadMore() {
        // The page number rises before the request, even if the request fails. For example, after
        // a refresh (page 1), two load-mores ask for pages 2 and 3, each with the offset of the
        // last page that returned code 0.
        page += 1;
        HashMap<String, String> props = CommonParams.buildCommonParams(AppContext.getInstance().getContext());
        props.put("offset", String.valueOf(offset));
        fetchPage(page, getApiUrl(), props);
    }

    @Override
    public void refresh() {
        page = 1;
        HashMap<String, String> props = CommonParams.buildCommonParams(AppContext.getInstance().getContext());
        // A refresh sends no offset key, and the stored offset stays as it is until a successful
        // page replaces it.
        fetchPage(page, getApiUrl(), props);
    }

    protected abstract String getApiUrl();

    @Override
    public void cancel() {
        if (loadTask != null) {
            TaskExecutor.getInstance().execute("io", new Runnable() {
                @Override
                public void run() {
                    // Runs on the "io" executor, off the calling thread, and reads loadTask when
                    // it runs.
                    loadTask.cancelRequest();
                }
            });
        }
        // Drops every result message still waiting in the main-thread queue.
        handler.removeCallbacksAndMessages(null);
    }

    private static class PresenterHandler extends Handler {
        private WeakReference<PopularPresenter> presenterRef;

        PresenterHandler(PopularPresenter presenter, Looper looper) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // 31 is the message code resultCallback uses for results posted from other threads.
            if (msg.what == 31) {
                PopularPresenter presenter = presenterRef.get();
                // If the presenter has already been collected, the result is dropped.
                if (presenter != null) {
                    PageResult<FeedItem> result = (PageResult<FeedItem>) msg.obj;
                    presenter.dispatchResult(result, result.loadMore);
                }
            }
        }
    }
}
