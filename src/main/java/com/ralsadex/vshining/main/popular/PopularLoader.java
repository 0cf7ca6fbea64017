/*
 * Presenter for the popular tab. Unlike the other tabs, it builds each request as a PopularTask,
 * which stores the fetched feed in a local file and can replay it.
 */
package com.ralsadex.vshining.main.popular;

import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.FeedItem;
import com.ralsadex.vshining.main.PopularContract;
import com.ralsadex.vshining.main.PopularPresenter;

import java.util.HashMap;

class PopularLoader extends PopularPresenter {
    PopularLoader(PopularContract.PopularView view) {
        super(view);
    }

    @Override
    protected ApiTask<FeedItem> createTask(int mode, HashMap<String, String> args,
                                           ApiTask.ResultCallback<FeedItem> callback,
                                           ApiTask.ContentParser<FeedItem> parser) {
        // Takes the same arguments as the plain ApiTask, but this task adds the file cache.
        return new PopularTask(mode, args, callback, parser);
    }

    @Override
    protected String getApiUrl() {
        return "http://api.feeds.example/api/tab/popular";
    }
}
