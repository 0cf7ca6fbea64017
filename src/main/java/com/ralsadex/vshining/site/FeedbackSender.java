/*
 * Sends feedback form parameters to the feedback endpoint with ApiTask and reports the result with
 * a toast and an analytics event. On success it also posts a FeedbackResultEvent, which
 * SuggestSitesActivity listens for. The parser and the pending callback are kept in static fields,
 * so they are shared by all calls.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.vshining.main.ApiTask;
import com.ralsadex.vshining.main.PageResult;
import com.wcc.framework.notification.NotificationCenter;

import gotube.video.downloader.pro.R;

import java.util.HashMap;

public class FeedbackSender {

  /**
   * Created on first use and then reused by every later request.
   */
  private static ApiTask.ContentParser<Object> parser = null;
  // Held here until the answer comes, since ApiTask keeps only a weak reference to its callback.
  private static ApiTask.ResultCallback<Object> callback;
  private static String feedbackUrl = "https://api.feedback.example/commons/api/feedback";

  public static void sendFeedback(final Context context, HashMap<String, String> params) {

    // Each call replaces the stored callback, so only the latest request's callback is held by
    // this class.
    callback = new ApiTask.ResultCallback<Object>() {
      @Override
      public void onResult(PageResult<Object> results, boolean loadMore) {
        int resultCode = results.code;
        Bundle bundle;
        if (resultCode == 0) {
          Toast.makeText(context, context.getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
          bundle = new Bundle();
          Analytics.logEvent("feedback_success", bundle);
          // A server result of 0 is posted as event code 1, which SuggestSitesActivity treats as
          // the signal to close.
          NotificationCenter.getInstance().post(new FeedbackResultEvent(1));
        } else {
          bundle = new Bundle();
          Analytics.logEvent("feedback_fail", bundle);
          Toast.makeText(context, context.getString(R.string.feedback_fail), Toast.LENGTH_LONG).show();
        }
      }
    };

    if (parser == null) {
      parser = new FeedbackResponseParser();
    }

    ApiTask<Object> task = new ApiTask<>(params, callback, parser);
    task.execute(feedbackUrl);
  }
}
