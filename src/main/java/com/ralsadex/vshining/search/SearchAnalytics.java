/*
 * Static helpers that put event parameters into a Bundle, all as strings, and send it under a
 * fixed event name through Analytics.logEvent. Methods that take user keywords pass them through
 * truncateKeyword first, so long or empty input is cut or turned into an empty string.
 * SearchActivity.resolveInput calls logWordRedirect when typed text matches a video source title.
 */
package com.ralsadex.vshining.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.analytics.Analytics;

public class SearchAnalytics {

    /**
     * Click the history words that user click search goal
     */
    public static void logHistoryItem(int pos, String keyword) {
        keyword = truncateKeyword(keyword);
        Bundle bd = new Bundle();
        bd.putString("position", String.valueOf(pos));
        bd.putString("keyword", keyword);
        Analytics.logEvent("search_history_item", bd);
    }

    /**
     * Booleans and positions are sent as their string form, for example "true" and "4".
     */
    public static void logItemClick(int position, boolean supported, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("position", String.valueOf(position));
        bundle.putString("is_support_download", String.valueOf(supported));
        bundle.putString("video_source", source);
        Analytics.logEvent("search_item_click", bundle);
    }

    /**
     * Sends the given event name with an empty Bundle, with no parameters.
     */
    public static void logEvent(String event) {
        Analytics.logEvent(event, new Bundle());
    }

    /**
     * All three counts are sent as strings together with the truncated keyword under
     * "search_video_uncheck".
     */
    public static void logUncheckedVideo(String keyword, int count, int belowTen, int belowFive) {
        keyword = truncateKeyword(keyword);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("total", String.valueOf(count));
        bundle.putString("below_ten", String.valueOf(belowTen));
        bundle.putString("below_five", String.valueOf(belowFive));
        Analytics.logEvent("search_video_uncheck", bundle);
    }

    /**
     * The caller picks the event name; this method only fixes the parameter keys and truncates the
     * keyword.
     */
    public static void logSearchResult(String event, String keyword, int count, long durationSec, int result) {
        keyword = truncateKeyword(keyword);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("total", String.valueOf(count));
        bundle.putString("time", String.valueOf(durationSec));
        bundle.putString("result", String.valueOf(result));
        Analytics.logEvent(event, bundle);
    }

    /**
     * Click the sugguest words that user get search hint
     */
    public static void logAutoFillItem(int pos, String keyword) {
        keyword = truncateKeyword(keyword);
        Bundle bd = new Bundle();
        bd.putString("position", String.valueOf(pos));
        bd.putString("keyword", keyword);
        Analytics.logEvent("search_auto_fill_item", bd);
    }

    /**
     * User input the exacut key word right video source word,will auto switch
     *
     * @param source the typed video source word
     */
    public static void logWordRedirect(String source) {
        source = truncateKeyword(source);
        Bundle bd = new Bundle();
        bd.putString("keyword", source);
        Analytics.logEvent("search_word_redirect", bd);
    }

    /**
     * User input web addrees to explore
     *
     * @param source  user's input
     */
    public static void logVisitWeb(String source) {
        source = truncateKeyword(source);
        Bundle bd = new Bundle();
        bd.putString("keyword", source);
        Analytics.logEvent("search_visit_web", bd);
    }

    private static String truncateKeyword(String keyword) {
        // Null or empty input becomes "". A keyword longer than 36 characters keeps its first 35,
        // so a 40-character one turns into 35 characters, while one of exactly 36 is kept whole.
        keyword = TextUtils.isEmpty(keyword) ? "" : keyword.length() > 36 ?
                keyword.substring(0, 35) : keyword;
        return keyword;
    }
}
