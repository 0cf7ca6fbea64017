/*
 * Turns a feedback API response body into a PageResult, as the ContentParser passed to ApiTask by
 * FeedbackSender.
 */
package com.ralsadex.vshining.site;

import android.text.TextUtils;

import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.PageResult;
import com.wcc.framework.log.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "result" into the code; when it is not 0, "message" is stored too.
 */
public class FeedbackResponseParser implements ApiTask.ContentParser<Object> {

  @Override
  public PageResult<Object> parse(String content) throws IOException {
    // A null or empty body is treated as a failed request and is reported as an IOException.
    if (TextUtils.isEmpty(content)) {
      throw new IOException("invalid results from content");
    }

    PageResult<Object> pageResult = new PageResult<>();
    try {
      JSONObject jsonObj = new JSONObject(content);

      int resultCode = jsonObj.getInt("result");
      if (resultCode == 0) {
        pageResult.code = resultCode;
      } else {
        pageResult.code = resultCode;
        pageResult.message = jsonObj.getString("message");
      }
    } catch (JSONException e) {
      // Malformed or incomplete JSON is only logged; the PageResult is still returned with
      // whatever code it held before parsing.
      Logger.error(e);
    }
    return pageResult;
  }
}
