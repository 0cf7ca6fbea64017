/*
 * Requests a token from a fixed endpoint, with parameters built by TokenRequestParams, and parses
 * the reply with a shared TokenParser. When the reply's code is 0, the token text is stored in
 * preferences under "token_key". A FeedbackResultEvent with value 0 is then posted through
 * NotificationCenter.
 */
package com.ralsadex.vshining.site;

import android.content.Context;

import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.PageResult;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.util.PreferenceUtils;

import java.util.HashMap;

public class TokenLoader {
    /**
     * Created on the first fetch and reused by later ones.
     */
    private static ApiTask.ContentParser<Object> tokenParser = null;
    // Held here until the answer comes, since ApiTask keeps only a weak reference to its callback.
    private static ApiTask.ResultCallback<Object> callback;
    private static String tokenUrl = "http://api.tokenhost.example/commons/api/getTk";

    public static void fetchToken(final Context context) {
        HashMap<String, String> params = TokenRequestParams.buildParams(context);
        // Each call replaces the static callback, so only the latest request's callback stays
        // strongly held.
        callback = new ApiTask.ResultCallback<Object>() {
            @Override
            public void onResult(PageResult<Object> result, boolean loadMore) {
                // result.message carries the token as set by TokenParser. A nonzero code leaves
                // the stored token unchanged and posts no event.
                if (result.code == 0) {
                    PreferenceUtils.putString(context, "token_key", result.message);
                    NotificationCenter.getInstance().post(new FeedbackResultEvent(0));
                }
            }
        };
        if (tokenParser == null) {
            tokenParser = new TokenParser();
        }
        new ApiTask<Object>(params, callback,tokenParser).execute(tokenUrl);
    }

}
