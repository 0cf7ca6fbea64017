/*
 * Hosts an in-app web browser in a fragment whose title bar holds an address field, a progress bar
 * and a download-count badge. The host activity supplies the search callbacks in onAttach,
 * onCreateView binds the views, and onActivityCreated builds the BrowserController over the
 * browser layout, seeds the badge from DownloadCounter and wires the listeners. Browser events
 * update the address field, show or hide the title bar, and pass a final close to the host through
 * onBackRequested. Tapping the address field hands its text to the host's searchKeyword. Resume,
 * pause and destroy are forwarded to the browser, and onDestroy also unregisters the count
 * observer.
 */
package com.ralsadex.vshining.search.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.vshining.main.DownloadCounter;
import com.ralsadex.vshining.manager.DownloadActivity;
import com.ralsadex.vshining.search.BaseFragment;
import com.ralsadex.vshining.search.BrowserController;
import com.ralsadex.vshining.search.SearchAnalytics;
import com.ralsadex.vshining.search.SearchCallbacks;
import com.ralsadex.vshining.search.SearchHost;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener2;

import gotube.video.downloader.pro.R;

public class BrowserSearchFragment extends BaseFragment {

	private ProgressBar progressBar;
	private EditText searchText;
	private TextView downloadCountView;
	private FrameLayout downloadManagerLayout;
	private RelativeLayout browserLayout;
	private AppBarLayout titleLayout;
	private SearchCallbacks listener;
	private String keyword = "";
	private BrowserController browser;

	/**
	 * Observer for the shared "DownloadCountHelper" key. It is added in initListeners and removed
	 * in onDestroy(), so both calls must get this same instance.
	 */
	private NotificationListener2<Integer> downloadCountListener = new NotificationListener2<Integer>() {
		// Only notifications under this key update the badge, so it has to match the key used in
		// register and unregister.
		private static final String DownloadKey = "DownloadCountHelper";

		private boolean isDownloadKey(String key) {
			return TextUtils.equals(DownloadKey, key);
		}

		@Override
		public void onNotification(String key, Integer newValue) {
			if (isDownloadKey(key)) {
				updateDownloadCount(newValue);
			}
		}
	};

	/**
	 * Uses browser and the inflated views, so it runs only after the browser is built in onActivityCreated().
	 */
	private void initListeners() {
		NotificationCenter.getInstance().register("DownloadCountHelper", downloadCountListener);
		browser.setCallback(new BrowserController.BrowserCallback() {

			@Override
			public void onBrowserClose() {
				// 重置浏览器记录
				browser.resetState();
				if (keyword != null && keyword.equals(browser.getCurrentUrl())) {
					// 如果当前浏览的url地址是搜索地址
					browser.clearPage();
					browser.goHome();
				}
				// 跳转到搜索页面
				if (!browser.goBack()) {
					// goBack() returned false, so no history is left: the browser is sent home and
					// cleared, and the host is asked to handle back with code 3.
					browser.goHome();
					browser.clearPage();
					listener.onBackRequested(3);
				}
			}

			@Override
			public void onUrlChanged(String url) {
				// Keeps the address field in step with the page the browser navigated to.
				searchText.setText(url);
			}

			@Override
			public void hideTitleBar() {
				// GONE removes the bar from layout, not only from view.
				titleLayout.setVisibility(View.GONE);
			}

			@Override
			public void showTitleBar() {
				titleLayout.setVisibility(View.VISIBLE);
			}
		});
		// Gives the controller the progress bar to update while pages load.
		browser.setProgressBar(progressBar);

		downloadManagerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// context is the field inherited from BaseFragment and opens the download manager
				// screen.
				startActivity(new Intent(context, DownloadActivity.class));
			}
		});

		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the address field passes its current text to the host, which decides
				// how to search it.
				listener.searchKeyword(searchText.getText().toString());
			}
		});

	}

	/**
	 * Called with the initial count from onActivityCreated and with each later notification. A
	 * count of 0 hides the badge, and 3 shows "3". count must be non-null, since the comparison
	 * with 0 unboxes it.
	 */
	private void updateDownloadCount(Integer count) {
		downloadCountView.setText(String.valueOf(count));
		this.downloadCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to container, because the fragment manager adds the returned
		// root itself.
		View root = inflater.inflate(R.layout.fragment_search_web, container, false);

		browserLayout = (RelativeLayout) root.findViewById(R.id.video_browser_layout);
		titleLayout = (AppBarLayout) root.findViewById(R.id.searchTitleLayout);
		searchText = (EditText) root.findViewById(R.id.search_text);
		downloadManagerLayout = (FrameLayout) root.findViewById(R.id.search_download_manager);
		downloadCountView = (TextView) root.findViewById(R.id.download_count);
		progressBar = (ProgressBar) root.findViewById(R.id.progress);

		return root;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the activity does not implement SearchHost, so the
		// null check below only catches a null context.
		SearchHost host = (SearchHost) context;
		if (host == null) {
			throw new NullPointerException("activity must implements ISearchHandle");
		}
		// The browser-close and address-field callbacks both use listener, so a null here fails at
		// attach time.
		listener = host.getSearchCallbacks();
		if (listener == null) {
			throw new NullPointerException("ISearchListener can not be null");
		}
	}

	public void load(String input, boolean getParamsOnly) {
		String url = input;
		if ((input.startsWith("http://") || input.startsWith("https://")) && !input.endsWith("/") && !getParamsOnly) {
			url += "/";
		}
		browser.clearPage();
		searchText.setText(url);
		browser.openUrl(url);
		SearchAnalytics.logVisitWeb(url);
	}

	/**
	 * True when the browser had history and went back; false leaves the back press to the caller.
	 */
	public boolean handleBack() {
		return browser.goBack();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The browser needs browserLayout, so this must run after the views are set in
		// onCreateView(LayoutInflater, ...).
		browser = new BrowserController((Activity) context, R.layout.video_browser, browserLayout);
		// Seeds the badge before any notification arrives.
		updateDownloadCount(DownloadCounter.getInstance().getDownloadCount());
		initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		browser.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		browser.onPause();
	}

	@Override
	public void onDestroy() {
		// Uses the same key and instance as initListeners, so the shared NotificationCenter stops
		// calling this fragment.
		NotificationCenter.getInstance().unregister("DownloadCountHelper", downloadCountListener);
		browser.onDestroy();
		super.onDestroy();
		// Cleared after super.onDestroy() so the host callbacks and context are not held past the
		// fragment's life.
		listener = null;
		context = null;
	}
}
