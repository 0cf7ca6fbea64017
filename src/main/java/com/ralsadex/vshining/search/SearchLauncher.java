/*
 * Builds intents for SearchActivity and puts in the extras that its handleIntent reads: "keyword",
 * "url", "intent_auto_search", "intent_search_word_only" and "intent_from_fcm". The three launch
 * methods start the activity right away, while fillLaunchIntent only adds extras to an intent the
 * caller already has.
 */
package com.ralsadex.vshining.search;

import android.content.Context;
import android.content.Intent;

public class SearchLauncher {
    private static final Class<?> searchClass = SearchActivity.class;

    public static void launch(Context context) {
        Intent intent = new Intent(context, searchClass);
        context.startActivity(intent);
    }

    /**
     * searchWordOnly true sends the keyword straight to video search, skipping URL detection and history.
     * false routes it through performSearch.
     */
    public static void launchWithKeyword(Context context, String keyword, String url, boolean searchWordOnly) {
        Intent intent = new Intent(context, searchClass);
        intent.putExtra("keyword", keyword);
        intent.putExtra("url", url);
        intent.putExtra("intent_search_word_only", searchWordOnly);
        context.startActivity(intent);
    }

    public static void launchAutoSearch(Context context, String keyword, boolean needSearch) {
        Intent intent = new Intent(context, searchClass);
        intent.putExtra("keyword", keyword);
        intent.putExtra("intent_auto_search", needSearch);
        context.startActivity(intent);
    }

    /**
     * Sets no target class and starts nothing; it adds the keyword, the auto-search flag and the
     * FCM marker that SearchActivity uses to log the event and to open MainActivity on the last
     * back.
     */
    public static void fillLaunchIntent(Intent intent, String keyword, boolean needSearch) {
        intent.putExtra("keyword", keyword);
        intent.putExtra("intent_auto_search", needSearch);
        intent.putExtra("intent_from_fcm", true);
    }
}
