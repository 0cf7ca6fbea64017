/*
 * Presenter for the comedy tab that keeps PopularPresenter's loading logic and supplies only the
 * tab's endpoint and a plain ApiTask for each request.
 */
package com.ralsadex.vshining.main.comedy;

import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.FeedItem;
import com.ralsadex.vshining.main.PopularContract;
import com.ralsadex.vshining.main.PopularPresenter;

import java.util.HashMap;

public class ComedyLoader extends PopularPresenter {
    public ComedyLoader(PopularContract.PopularView view) {
        super(view);
    }
    @Override
    protected ApiTask<FeedItem> createTask(int mode, HashMap<String, String> args, ApiTask.ResultCallback<FeedItem> callback, ApiTask.ContentParser<FeedItem> parser) {
        // Uses the generic task rather than the popular tab's file-cached one.
        return new ApiTask<FeedItem>(mode, args, callback, parser) ;
    }

    @Override
    protected String getApiUrl() {
        return "http://api.feeds.example/api/tab/comedy";
    }
}
