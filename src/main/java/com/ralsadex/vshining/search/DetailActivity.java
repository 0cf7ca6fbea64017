/*
 * Opens a single web page passed in the "url" extra inside a BrowserController and wraps it in a
 * title bar with home, search and download buttons. Browser events come back through
 * browserListener, which updates the title, shows or hides the app bar, moves through history or
 * hands a keyword to the search screen. The download badge starts from DownloadCounter and is then
 * kept current by a NotificationCenter listener on the "DownloadCountHelper" key. onCreate must
 * bind views and build the browser before listeners are set and the intent is handled.
 */
package com.ralsadex.vshining.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.vshining.main.DownloadCounter;
import com.ralsadex.vshining.manager.DownloadActivity;
import com.wcc.framework.log.Logger;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener2;

import gotube.video.downloader.pro.R;

public class DetailActivity extends BaseActivity {
    private FrameLayout homeButton;
    private FrameLayout downloadButton;
    private TextView searchView;
    private TextView downloadCountView;
    private BrowserController browser;
    private AppBarLayout appBarLayout;
    private ProgressBar progressBar;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Receives pushed download counts; the key check guards against notifications for any other
     * key reaching the badge.
     */
    private NotificationListener2<Integer> downloadCountListener = new NotificationListener2<Integer>() {
        private boolean isDownloadCountKey(String key) {
            return TextUtils.equals("DownloadCountHelper", key);
        }

        @Override
        public void onNotification(String key, Integer count) {
            if (isDownloadCountKey(key)) {
                DetailActivity.this.showDownloadCount(count);
            }
        }
    };

    /**
     * A count of 0 hides the badge entirely, while a count of 3 shows "3"; the text is set in both
     * cases.
     */
    private void showDownloadCount(Integer count) {
        downloadCountView.setText(String.valueOf(count));
        downloadCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Ties browser events to this screen's title bar and lifecycle; it is registered in
     * setListeners, so it only acts once the browser exists.
     */
    BrowserController.BrowserCallback browserListener = new BrowserController.BrowserCallback() {
        @Override
        public void onBrowserClose() {
            // Loading is stopped first so the page does not keep loading while the activity goes
            // back or finishes; the activity only finishes when the browser has no history left.
            browser.stopLoading();
            if (!browser.goBack()) {
                browser.clear();
                DetailActivity.this.finish();
            }
        }

        @Override
        public void onTitleChanged(String title) {
            searchView.setText(title);
        }

        @Override
        public void onSearchRequest(String keyword, String url) {
            // Passes searchWordOnly as true, so the search screen sends the keyword straight to
            // video search.
            browser.stopLoading();
            SearchLauncher.launchWithKeyword(DetailActivity.this, keyword, url, true);
        }

        @Override
        public void showTitleBar() {
            appBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideTitleBar() {
            appBarLayout.setVisibility(View.GONE);
        }
    };

    private void load(String url) {
        browser.loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Asks with request code 1000, which onRequestPermissionsResult checks, also when the
        // platform says a rationale should be shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.error("DetailActivity", "shouldShowRequestPermissionRationale success!");
            }
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Logger.info("baseActivity", "requestCode: %d", requestCode);
        // The activity only finishes when a code 1000 result has a denied first entry; an empty
        // result array leaves it open.
        if (requestCode == 1000
                && grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    private void initBrowser() {
        browser = new BrowserController(this, R.layout.video_browser);
    }

    private void bindViews() {
        searchView = (TextView) findViewById(R.id.detail_search);
        appBarLayout = (AppBarLayout) findViewById(R.id.detailTitleLayout);
        homeButton = (FrameLayout) findViewById(R.id.detail_home);
        downloadButton = (FrameLayout) findViewById(R.id.detail_download);
        downloadCountView = (TextView) findViewById(R.id.download_count);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Needs both the browser from initBrowser and the views from bindViews, so it must run after
     * those two.
     */
    private void setListeners() {
        browser.setCallback(browserListener);
        browser.setProgressBar(progressBar);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current title bar text with needSearch false, so the search screen
                // opens on its home page showing this text instead of running a search.
                String text = searchView.getText().toString();
                SearchLauncher.launchAutoSearch(DetailActivity.this, text, false);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DetailActivity.this, DownloadActivity.class));
            }
        });
    }

    private void handleIntent() {
        String url = getIntent().getStringExtra("url");
        // With a missing or empty url nothing loads, and the download listener is not registered,
        // though onDestroy still unregisters it.
        if (!TextUtils.isEmpty(url)) {
            int downloadCount = DownloadCounter.getInstance().getDownloadCount();
            showDownloadCount(downloadCount);
            searchView.setText(url);
            NotificationCenter.getInstance().register("DownloadCountHelper", downloadCountListener);
            load(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views, and the browser must exist
        // before setListeners and handleIntent use it.
        setContentView(R.layout.activity_detail);
        bindViews();
        requestStoragePermission();
        initBrowser();
        setListeners();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the browser is torn down, so no count update reaches a
        // destroyed screen.
        NotificationCenter.getInstance().unregister("DownloadCountHelper", downloadCountListener);
        browser.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        browser.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        browser.onResume();
    }

    @Override
    public void onBackPressed() {
        // While a page is loading, back is swallowed; otherwise it steps back through browser
        // history, and only when none remains does it clear the browser and leave the screen.
        if (!browser.isLoading() && !browser.goBack()) {
            browser.clear();
            super.onBackPressed();
        }
    }
}
