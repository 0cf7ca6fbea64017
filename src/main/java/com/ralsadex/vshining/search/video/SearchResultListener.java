package com.ralsadex.vshining.search.video;

import java.util.List;

/**
 * SearchVideoFragment implements this and registers itself with setSearchSourceListener.
 */
public interface SearchResultListener {
    /**
     *
     * @param type 0 for a fresh result list
     * @param videoInfos search video data
     */
    void onResults(int type, List<SearchVideoInfo> videoInfos);

    /**
     * @param code -1 hands the url over to the host, anything else is a failed search
     * @param url url to open
     */
    void onError(int code, String url);
}
