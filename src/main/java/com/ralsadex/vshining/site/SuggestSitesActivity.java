/*
 * Form for suggesting a new site, with a required URL field and an optional contact field. The
 * send button is enabled only while the trimmed URL is non-empty. Sending needs a stored token.
 * Without one, the click calls TokenLoader.fetchToken and nothing is sent. With one,
 * submitFeedback merges the form into RequestParams and hands it to FeedbackSender.
 * FeedbackResultEvents drive what follows: code 0 resubmits the form and code 1, posted by
 * FeedbackSender on success, closes the screen.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralsadex.ui.base.BaseActivity;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import java.util.HashMap;

public class SuggestSitesActivity extends BaseActivity implements NotificationListener<FeedbackResultEvent> {

  private EditText urlEdit;
  private EditText contactEdit;
  private Button sendButton;
  private View urlLine;
  private View contactLine;

  /**
   * Colours the underline of the focused field yellow and returns it to the divider colour when
   * focus leaves.
   */
  private void highlightLine(View view, boolean highlight) {
    if (highlight) {
      view.setBackgroundColor(getResources().getColor(R.color.primary_yellow));
    } else {
      view.setBackgroundColor(getResources().getColor(R.color.setting_divider_line));
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_suggest_sites;
  }

  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean focus) {
      switch (view.getId()) {
        case R.id.edit_url:
          highlightLine(urlLine, focus);
          break;
        case R.id.edit_contact:
          highlightLine(contactLine, focus);
          break;
      }
    }
  };

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // The watcher is attached to both fields but only checks the URL, so typing a contact never
    // changes the button state.
    @Override
    public void afterTextChanged(Editable s) {
      Resources res = getResources();
      String url = urlEdit.getText().toString().trim();
      boolean empty = TextUtils.isEmpty(url);
      if (empty) {
        sendButton.setTextColor(res.getColor(R.color.disabled_text_color));
        sendButton.setBackgroundDrawable(res.getDrawable(R.drawable.feedback_press_shape));
        sendButton.setEnabled(false);
      } else {
        sendButton.setTextColor(res.getColor(R.color.color_item_holo));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          sendButton.setBackgroundDrawable(res.getDrawable(R.drawable.download_ripple));
        } else {
          sendButton.setBackgroundDrawable(res.getDrawable(R.drawable.download_tv_selector));
        }
        sendButton.setEnabled(true);
      }
    }
  };

  private void bindViews() {
    urlEdit = (EditText) findViewById(R.id.edit_url);
    contactEdit = (EditText) findViewById(R.id.edit_contact);
    sendButton = (Button) findViewById(R.id.btn_send);
    urlLine = findViewById(R.id.input_url_line);
    contactLine = findViewById(R.id.contact_info_line);
  }

  private void setListeners() {
    urlEdit.addTextChangedListener(textWatcher);
    contactEdit.addTextChangedListener(textWatcher);
    urlEdit.setOnFocusChangeListener(focusListener);
    contactEdit.setOnFocusChangeListener(focusListener);
    sendButton.setOnClickListener(new View.OnClickListener() {
      // Counts successful submissions only, so one feedback request per screen; clicks that only
      // fetch a token leave it at 0 and can be repeated.
      int clickCount = 0;

      @Override
      public void onClick(View v) {
        if (clickCount > 0) {
          return;
        }
        hideKeyboard();

        String token = PreferenceUtils.getString(SuggestSitesActivity.this, "token_key");
        // With no token, the click only starts a token fetch and does not send anything.
        if (TextUtils.isEmpty(token)) {
          TokenLoader.fetchToken(SuggestSitesActivity.this);
        } else {
          submitFeedback();
          clickCount++;
        }
      }
    });
  }

  private void submitFeedback() {
    String url = urlEdit.getText().toString().trim();
    String contact = contactEdit.getText().toString().trim();

    if (TextUtils.isEmpty(url)) {
      return;
    }
    // A contact made only of digits is sent as "t" with "e" empty; anything else, including an
    // empty contact, is sent as "e".
    boolean isPhone = contact.matches("[0-9]+");

    HashMap<String, String> params = RequestParams.buildParams(this);
    if (isPhone) {
      params.put("t", contact);
      params.put("e", "");
    } else {
      params.put("t", "");
      params.put("e", contact);
    }
    // The suggested URL is sent under both keys.
    params.put("o", url);
    params.put("tt", url);

    FeedbackSender.sendFeedback(this, params);
  }

  @Override
  protected void initContent(Bundle savedInstanceState, View view) {
    setTitle(R.string.suggest_site);

    bindViews();
    setListeners();

    setupToolbar();

    // Unregistered in onDestroy so events no longer reach a finished activity.
    NotificationCenter.getInstance().register(FeedbackResultEvent.class, this);
  }


  /**
   * Code 0 sends the form again and code 1 finishes the activity; any other code is ignored.
   */
  @Override
  public void onNotification(FeedbackResultEvent event) {
    if (event.resultCode == 0) {
      submitFeedback();
    }

    if (event.resultCode == 1) {
      finish();
    }
  }

  public void hideKeyboard() {
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    NotificationCenter.getInstance().unregister(FeedbackResultEvent.class, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
