package com.ralsadex.vshining.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralsadex.vshining.download.DownloadHelper;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoSource;
import com.ralsadex.vshining.video.pornicom.PornicomJsBridge;
import com.ralsadex.vshining.video.probe.JavascriptHandler;
import com.ralsadex.vshining.video.probe.ProbeResult;
import com.ralsadex.vshining.video.probe.VideoProber;
import com.ralsadex.vshining.video.soundcloud.SoundCloudVideoProber;
import com.ralsadex.vshining.video.util.AssetLoader;
import com.wcc.framework.log.Logger;

import gotube.video.downloader.pro.R;

/**
 * A WebView page with its title, progress and history, that looks for a video while a page
 * loads. The page's address and every URL it requests are shown to the prober of the page's
 * source; on a source with a script handler the handler is registered and its probe script runs
 * when the page has loaded. A video found shows the layout's download button, which hands the
 * video to DownloadHelper.
 */
public class BrowserController {

    /**
     * What the page tells its host. Every method does nothing unless overridden.
     */
    public static abstract class BrowserCallback {
        /** The page asked to close its window. */
        public void onBrowserClose() {
        }

        public void onTitleChanged(String title) {
        }

        public void onUrlChanged(String url) {
        }

        /** The page went to a video site's search for keyword; url is that search page. */
        public void onSearchRequest(String keyword, String url) {
        }

        /** A full-screen video has closed. */
        public void showTitleBar() {
        }

        /** A video went full screen. */
        public void hideTitleBar() {
        }
    }

    private static final String HOME_URL = "about:blank";
    private static final String PORNICOM_SCRIPT = "pornicom.js";

    private final Activity activity;
    private final ViewGroup root;
    private final WebView webView;
    private final View downloadButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoProber soundCloudProber = new SoundCloudVideoProber();
    private BrowserCallback callback;
    private ProgressBar progressBar;
    private JavascriptHandler jsHandler;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private volatile String pageUrl;
    private Video foundVideo;
    private boolean loading;
    private boolean clearHistoryOnLoad;

    /**
     * The page goes into the activity's view with id video_browser_layout.
     */
    public BrowserController(Activity activity, int layout) {
        this(activity, layout, (ViewGroup) activity.findViewById(R.id.video_browser_layout));
    }

    public BrowserController(Activity activity, int layout, ViewGroup parent) {
        this.activity = activity;
        root = (ViewGroup) LayoutInflater.from(activity).inflate(layout, parent, false);
        parent.addView(root);
        webView = (WebView) root.findViewById(R.id.web_view);
        downloadButton = root.findViewById(R.id.download);
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foundVideo != null) {
                    DownloadHelper.downloadVideo(BrowserController.this.activity, foundVideo);
                }
            }
        });
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkSearchPage(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading = true;
                if (!TextUtils.equals(url, pageUrl)) {
                    resetState();
                }
                pageUrl = url;
                registerHandler(url);
                callback.onUrlChanged(url);
                probe(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading = false;
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    view.clearHistory();
                }
                runProbeScript(url);
            }

            /**
             * Called off the main thread for every URL the page requests.
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                probe(url);
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                callback.onTitleChanged(title);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                callback.onBrowserClose();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback viewCallback) {
                customView = view;
                customViewCallback = viewCallback;
                webView.setVisibility(View.GONE);
                root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                callback.hideTitleBar();
            }

            @Override
            public void onHideCustomView() {
                if (customView != null) {
                    root.removeView(customView);
                    customView = null;
                    customViewCallback.onCustomViewHidden();
                }
                webView.setVisibility(View.VISIBLE);
                callback.showTitleBar();
            }
        });
    }

    /**
     * A video site's own search ("q" or "search_query" on a path with "search" or "results") is
     * reported as a search request.
     */
    private void checkSearchPage(String url) {
        if (VideoSource.guessSourceFromURLBySuffix(url) == VideoSource.unknown) {
            return;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || !(path.contains("search") || path.contains("results"))) {
            return;
        }
        String keyword = uri.getQueryParameter("q");
        if (TextUtils.isEmpty(keyword)) {
            keyword = uri.getQueryParameter("search_query");
        }
        if (!TextUtils.isEmpty(keyword)) {
            callback.onSearchRequest(keyword, url);
        }
    }

    /**
     * Asks the prober of the page's source about url, and again about the page, whose video may be
     * recognised only after a request taught the prober something (SoundCloud's client id).
     */
    private void probe(String url) {
        String page = pageUrl;
        if (page == null || VideoSource.guessSourceFromURLBySuffix(page) != VideoSource.soundcloud) {
            return;
        }
        ProbeResult result = soundCloudProber.probe(url);
        if ((result == null || result.link == null) && !TextUtils.equals(url, page)) {
            result = soundCloudProber.probe(page);
        }
        if (result != null && result.link != null) {
            final Video video = new Video(result.link.getSource());
            video.resInfoUrl = result.link.resInfoUrl;
            video.watchLink = page;
            postVideo(page, video);
        }
    }

    private void postVideo(final String page, final Video video) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result of a page that is no longer shown, or a video already found, is dropped
                if (!TextUtils.equals(page, pageUrl)
                        || (foundVideo != null && TextUtils.equals(foundVideo.resInfoUrl, video.resInfoUrl))) {
                    return;
                }
                if (TextUtils.isEmpty(video.title)) {
                    video.title = webView.getTitle();
                }
                foundVideo = video;
                downloadButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void registerHandler(String url) {
        if (jsHandler == null && VideoSource.guessSourceFromURLBySuffix(url) == VideoSource.pornicom) {
            jsHandler = new PornicomJsBridge();
            jsHandler.setListener(new JavascriptHandler.OnProbeListener() {
                @Override
                public void onVideoProbed(String url, Video video, boolean enableDetail) {
                    if (video != null) {
                        postVideo(pageUrl, video);
                    }
                }
            });
            webView.addJavascriptInterface(jsHandler, jsHandler.getHandlerName());
        }
    }

    private void runProbeScript(String url) {
        if (jsHandler != null && VideoSource.guessSourceFromURLBySuffix(url) == VideoSource.pornicom) {
            try {
                webView.loadUrl("javascript:" + AssetLoader.loadAsset(activity, PORNICOM_SCRIPT));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void setCallback(BrowserCallback callback) {
        this.callback = callback;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadUrl(String url) {
        pageUrl = url;
        registerHandler(url);
        webView.loadUrl(url);
    }

    /**
     * Opens url as a new page: the video found on the page before is dropped.
     */
    public void openUrl(String url) {
        resetState();
        loadUrl(url);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * Goes one page back when there is one, and tells whether it did.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Stops the page and drops its history, before the page is left.
     */
    public void clear() {
        webView.stopLoading();
        webView.clearHistory();
        resetState();
    }

    /**
     * The history is dropped once the next page has loaded, so that page becomes the first one.
     */
    public void clearPage() {
        clearHistoryOnLoad = true;
        resetState();
    }

    public void goHome() {
        webView.loadUrl(HOME_URL);
    }

    /**
     * Forgets the video found on the page and hides the download button.
     */
    public void resetState() {
        foundVideo = null;
        downloadButton.setVisibility(View.GONE);
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public boolean isLoading() {
        return loading;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        webView.stopLoading();
        if (jsHandler != null) {
            webView.removeJavascriptInterface(jsHandler.getHandlerName());
        }
        root.removeView(webView);
        webView.destroy();
    }
}
