/*
 * Keeps the search keywords as one JSON array string under a single preference key, so every read
 * parses the whole list and every save rewrites it. One shared instance serves all callers.
 */
package com.ralsadex.vshining.search.home;

import android.content.Context;
import android.text.TextUtils;

import com.wcc.framework.log.Logger;
import com.wcc.framework.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords searched, newest first, kept in the preferences. A keyword searched again moves
 * to the top; the oldest beyond MAX_SIZE are dropped.
 */
public class SearchHistory {
    private static final String KEY = "search_history";
    private static final int MAX_SIZE = 20;
    private static SearchHistory instance;
    private final Context context;

    private SearchHistory(Context context) {
        this.context = context;
    }

    /**
     * Null without a context.
     */
    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null && context != null) {
            // The application context is kept, so the shared instance does not hold on to the
            // activity that first asked for it.
            instance = new SearchHistory(context.getApplicationContext());
        }
        return instance;
    }

    public List<String> getAll() {
        List<String> keywords = new ArrayList<>();
        // Nothing stored yet gives an empty list.
        String json = PreferenceUtils.getString(context, KEY);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    keywords.add(array.getString(i));
                }
            } catch (JSONException e) {
                // JSON that cannot be read is logged, and only the keywords read before the
                // failure are returned, often none.
                Logger.logException(e);
            }
        }
        return keywords;
    }

    public void save(String keyword) {
        // Surrounding spaces are trimmed, so " cat " and "cat" are stored as one keyword.
        keyword = keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<String> keywords = getAll();
        // The match is exact and case-sensitive; saving b over [a, b, c] gives [b, a, c].
        keywords.remove(keyword);
        keywords.add(0, keyword);
        // With 20 kept, a new keyword makes 21 and the oldest, the last one, is dropped.
        while (keywords.size() > MAX_SIZE) {
            keywords.remove(keywords.size() - 1);
        }
        PreferenceUtils.putString(context, KEY, new JSONArray(keywords).toString());
    }
}
