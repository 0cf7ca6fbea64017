/*
 * Presenter for the music tab that keeps PopularPresenter's loading logic and supplies only the
 * tab's endpoint and the task type.
 */
package com.ralsadex.vshining.main.music;

import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.FeedItem;
import com.ralsadex.vshining.main.PopularContract;
import com.ralsadex.vshining.main.PopularPresenter;

import java.util.HashMap;

class MusicLoader extends PopularPresenter {

    MusicLoader(PopularContract.PopularView view) {
        super(view);
    }

    @Override
    protected ApiTask<FeedItem> createTask(int mode, HashMap<String, String> args,
                                           ApiTask.ResultCallback<FeedItem> callback,
                                           ApiTask.ContentParser<FeedItem> parser) {
        // Uses the generic ApiTask rather than the popular tab's cache-backed PopularTask.
        return new ApiTask<FeedItem>(mode, args, callback, parser);
    }

    @Override
    protected String getApiUrl() {
        return "http://api.feeds.example/api/tab/music";
    }
}
