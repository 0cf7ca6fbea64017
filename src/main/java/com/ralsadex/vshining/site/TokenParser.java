/*
 * Turns the token response body into a PageResult. The "result" field becomes code, and the "tk"
 * string inside "data" becomes message. Empty input raises IOException. Malformed JSON is logged,
 * and the result comes back with only the fields set before the error.
 */
package com.ralsadex.vshining.site;

import android.text.TextUtils;

import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.PageResult;
import com.wcc.framework.log.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser implements ApiTask.ContentParser<Object> {

    @Override
    public PageResult<Object> parse(String content) throws IOException {
        if (TextUtils.isEmpty(content)) {
            throw new IOException("invalid results from content");
        }

        PageResult<Object> result = new PageResult<Object>();
        try {
            JSONObject responseObj = new JSONObject(content);
            // getInt throws when "result" is absent or not numeric. That reply is then logged and
            // returned without its code set.
            result.code = responseObj.getInt("result");
            JSONObject dataObj = responseObj.optJSONObject("data");
            // A missing or empty "data" object returns the result with code set and message left
            // untouched.
            if (dataObj == null || dataObj.length() == 0) {
                return result;
            }
            String token = null;
            for (int count = 0;count < dataObj.length();count++) {
                // optString returns an empty string rather than null when "tk" is absent.
                token = dataObj.optString("tk");
            }
            result.message = token;
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return result;
    }
}
