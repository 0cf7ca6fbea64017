/*
 * Runs a video search in an off-screen WebView and turns the result page into lists of
 * SearchVideoInfo. load builds a URL from the current host, the search head, an optional site
 * filter, the keyword and a start offset, then loads it. When the page finishes with no recorded
 * error, search.js from the assets is injected and window.parseSearchHtml() is called. Results
 * come back through the "local_search" JavaScript interface on a background thread, and are handed
 * to the listener through a main-thread Handler. isLoad, mIndex and mCacheData are shared by these
 * paths: they keep loadMore from overlapping a load and drop repeated posts.
 */
package com.ralsadex.vshining.search.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.vshining.util.SslErrorDialog;
import com.ralsadex.vshining.video.VideoSource;
import com.ralsadex.vshining.video.util.AssetLoader;
import com.wcc.common.SafeProguard;
import com.wcc.framework.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSource implements SafeProguard {
	private static final String TAG = "SearchSource";
	private static final int NO_ERROR = 0;// 无错误
	/**
	 * Codes passed to onError. ERROR_SRG_NODE marks posted JSON that fails to parse.
	 * ERROR_URL_NULL marks a page that finished with a null url or after a load error.
	 */
	public static final int ERROR_VERIFICATION = -1;
	public static final int ERROR_SRG_NODE = -2;
	public static final int ERROR_CHILDREN_NODE = -3;
	public static final int ERROR_URL_NULL = -4;
	/**
	 * Bridge calls arrive off the main thread, so results and errors are posted back to it through
	 * this.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private static final int MAX_COUNT = 10;
	private static final int MAX_COUNT_NON_GP = 20;
	/**
	 * Results per page, used as the step for the start offset. The constructor switches it to
	 * MAX_COUNT_NON_GP, so page 2 starts at 40.
	 */
	private int mMaxCount = MAX_COUNT;
	private static final String SEARCH_DEFAULT_HOST = "https://www.google.com.hk";
	/**
	 * Host prefix for new searches. updateDynamicsHost replaces it with the part of a finished
	 * default-host URL before the search head, and resets it when a page outside both hosts
	 * finishes.
	 */
	private String mDynamicsHost = SEARCH_DEFAULT_HOST;

	private String mPageFinishUrl = "";
	private String mRequestSite = "";

	private static final String SEARCH_HEAD = "/search?tbm=vid&safe=off&cad=h&q="; // Head of the video search url
	private static final String SEARCH_HEAD_YOUTUBE = "/search?tbm=vid&safe=off&num=20&q=";
	/**
	 * The constructor replaces this with SEARCH_HEAD_YOUTUBE. updateDynamicsHost searches for the
	 * current value to split off the host.
	 */
	private String mSearchHead = SEARCH_HEAD;

	/**
	 * Base URL of the last fresh search, reused by filter(true).
	 */
	private String mLoadUrl;

	private WebView mWebView; // perform the search
	private Context mContext;
	/**
	 * JSON of the last posted result set, so a post with identical JSON is ignored. The fresh load
	 * methods clear it so the same results can be delivered again.
	 */
	private String mCacheData;

	public SearchSource(Context context) {
		mContext = context;
		mWebView = new WebView(context);
		initWebView();
		mSearchHead = SEARCH_HEAD_YOUTUBE;
		mMaxCount = MAX_COUNT_NON_GP;
	}

	/**
	 * Finds a thumbnail for result index in the raw page HTML. It looks for the token "vidthumbN",
	 * with N = index + 1, skips past the next comma and returns the text up to the following
	 * double quote. For index 0 and text "vidthumb1",k,xyz" it returns xyz. It returns null when
	 * any step finds nothing.
	 */
	private String extractThumbUrl(int index, String html) {
		String ret = null;
		String token = "\"vidthumb" + (index + 1) + "\",";
		int i = html.indexOf(token);
		if (i >= 0) {
			String rest = html.substring(i + token.length());
			i = rest.indexOf(',');
			if (i >= 0) {
				rest = rest.substring(i + 1);
				i = rest.indexOf('"');
				if (i >= 0) {
					ret = rest.substring(0, i);
				}
			}
		}
		return ret;
	}

	private void initWebView() {
		try {
			// If the asset cannot be read, mSearchJs stays null and the error is only logged.
			mSearchJs = AssetLoader.loadAsset(mContext, "search.js");
		} catch (Exception e) {
			Logger.error(e);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Cleared at each page start, so onPageFinished only sees errors from the current
				// load.
				mResponseCode = 0;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Locks on the class object, which every SearchSource instance shares.
				synchronized (SearchSource.class) {
					// The parser is injected when the page finished with a url and no recorded
					// error, or when no listener is set. Otherwise isLoad is released and the
					// listener gets ERROR_URL_NULL.
					if ((url != null && mResponseCode == 0) || null == mListener) {
						mPageFinishUrl = url;
						Logger.debug("onPageFinished", "onPageFinished : %d", System.currentTimeMillis());
						// The first call defines the script from search.js and the second runs
						// parseSearchHtml, so the function exists before it is called.
						view.loadUrl("javascript: " + mSearchJs);
						view.loadUrl("javascript:window.parseSearchHtml();");
					} else {
						isLoad = false;
						mListener.onError(ERROR_URL_NULL, url);
					}
					// Always passed NO_ERROR, so any finished page under the default host can set
					// the dynamic host.
					updateDynamicsHost(url, NO_ERROR);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Recorded so the following onPageFinished takes the error branch.
				mResponseCode = errorCode;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The dialog receives the handler and decides whether the certificate error is
				// allowed.
				SslErrorDialog.show(mContext, view, handler, error);
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Exposes JsBridge to page scripts as window.local_search. destroy() removes it by the
		// same name.
		mWebView.addJavascriptInterface(new JsBridge(), "local_search");
	}

	private void notifyError(int errorCode) {
		// Stores the code for failRunnable, which reads it later on the main thread.
		mErrorCode = errorCode;
		mHandler.post(failRunnable);
	}

	private void updateDynamicsHost(String url, int errorCode) {
		if (url != null) {
			// A host that was already learned is kept while finished pages stay under it.
			if (!mDynamicsHost.equals(SEARCH_DEFAULT_HOST) && url.startsWith(mDynamicsHost)) {
				return;
			}

			// 当错误码为0，说明页面加载成功后，更新动态host
			if (url.startsWith(SEARCH_DEFAULT_HOST) && errorCode == NO_ERROR) {
				// The text before the search head becomes the host. If the head is absent, the
				// host is left unchanged.
				int i = url.indexOf(mSearchHead);
				if (i >= 0) {
					mDynamicsHost = url.substring(0, i);
				}
			} else {
				// A page outside the default host resets the dynamic host.
				mDynamicsHost = SEARCH_DEFAULT_HOST;
			}
		}
	}

	private int mErrorCode = -1;
	private String mSearchJs;
	/**
	 * Runs on the main thread through mHandler. It releases isLoad so loadMore can run again, then
	 * reports the code with the last URL that reached the parser.
	 */
	Runnable failRunnable = new Runnable() {

		@Override
		public void run() {
			isLoad = false;
			if (mListener != null) {
				mListener.onError(mErrorCode, mPageFinishUrl);
			}
		}
	};

	// 公用方法
	public void destroy() {
		// Detaches the bridge and client before destroying the WebView. Dropping the listener
		// stops delivery of any result that is still posted.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.removeJavascriptInterface("local_search");
			mWebView.setWebViewClient(null);
			mWebView.destroy();
			mWebView = null;
		}
		mListener = null;
		mContext = null;
	}

	/**
	 * true repeats the last fresh search URL, including its site filter. false drops the site
	 * filter and searches the current host with the plain head. Both restart at page 0 with the
	 * stored keyword.
	 */
	public void filter(boolean requestSite) {
		if (requestSite) {
			load(mKeyword, 0, mLoadUrl);
		} else {
			mRequestSite = ""; // 明确指定默认是"",不能为null
			load(mKeyword, 0, mDynamicsHost + mSearchHead);
		}
	}

	public void load(String keyword) {
		mCacheData = null;
		// The site filter sits right after the head, so the keyword is appended directly after it.
		mLoadUrl = mDynamicsHost + mSearchHead + mRequestSite;
		load(keyword, 0, mLoadUrl);
	}

	/**
	 * Stops any running load, then fetches one result page. The offset is mMaxCount times page, so
	 * at 20 per page, page 3 appends "&start=60". mCurrUrl and mIndex record what loadMore
	 * continues from.
	 */
	public void load(String keyword, int page, String baseUrl) {
		stopLoading();
		this.mKeyword = keyword;
		isLoad = true;
		mIndex = page;
		String suffix = keyword + "&start=" + (mMaxCount * page);
		this.mCurrUrl = baseUrl;
		mWebView.loadUrl(baseUrl + suffix);
	}

	public void load(String keyword, VideoSource source) {
		mCacheData = null;
		mLoadUrl = mDynamicsHost + mSearchHead + mRequestSite;
		load(keyword, 0, mLoadUrl);
	}

	public void loadMore() {
		// Skipped while a page is loading. Each delivered batch advances mIndex, so this fetches
		// the next page at mCurrUrl.
		if (!isLoad) {
			load(mKeyword, mIndex, mCurrUrl);
		}
	}

	public void setSearchSourceListener(SearchResultListener listener) {
		this.mListener = listener;
	}

	public void stopLoading() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	/**
	 * These methods run on a WebView background thread, so every listener call is posted through
	 * mHandler.
	 */
	private final class JsBridge {

		@JavascriptInterface
		public void error(int errorCode) {
			notifyError(errorCode);
		}

		@JavascriptInterface
		public void post(final String username, String json, final String html, final String ic) {
			// JSON identical to the last post is dropped before any parsing.
			if (json.equals(mCacheData)) {
				return;
			}
			mCacheData = json;
			JSONArray data = null;
			try {
				data = new JSONArray(json);
				final ArrayList<SearchVideoInfo> results = new ArrayList<>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);

					SearchVideoInfo info = new SearchVideoInfo();
					info.setTitle(item.optString("title"));

					String url = item.optString("url");
					info.setUrl(url);

					// When ic equals the literal "_o6m", no source lookup is done for the item.
					if (!"_o6m".equals(ic)) {
						try {
							VideoSource source = VideoSource.guessSourceFromURLBySuffix(url);

							if (source.equals(VideoSource.youtube)) {
								// 搜索页面显示不支持的视频
								info.setEnabled(false);
							} else {
								info.setEnabled(true);
							}
							String hostSuffix = source.getHostSuffix();
							// The description is the host suffix up to its first dot, so "abc.com"
							// gives "abc". A suffix with no dot or a leading dot leaves it unset.
							int dotIndex = hostSuffix.indexOf('.');
							if (dotIndex > 0) {
								info.setDescription(hostSuffix.substring(0, dotIndex));
							}
						} catch (Exception e) {
							Logger.error(e);
						}

					}

					// These fields are filled from the durText, durTime, postText and postTime
					// keys as they stand. optString gives "" for a missing key.
					info.setAuthor(item.optString("durText"));
					info.setDuration(item.optString("durTime"));
					info.setViewCount(item.optString("postText"));
					info.setUploadDate(item.optString("postTime"));

					String icon = item.optString("icon");
					if (icon != null && icon.contains("image/gif")) {
						// 策略：从页面html中取对应索引的vidthumb图片；取不到则显示默认图片。
						icon = extractThumbUrl(i, html);
					}
					// Keeps the part after the first comma as Base64, so
					// "data:image/jpeg;base64,<data>" decodes <data>. Images narrower or shorter
					// than 10 pixels are set as null.
					if (icon != null && icon.contains(",")) {
						icon = icon.substring(icon.indexOf(',') + 1);
						Bitmap thumbnail = string2Bitmap(icon);
						if (thumbnail != null && (thumbnail.getWidth() < 10 || thumbnail.getHeight() < 10)) {
							thumbnail = null;
						}
						info.setThumbnail(thumbnail);
					}
					results.add(info);
				}
				// Delivered on the main thread. mIndex is the page just loaded and is then
				// advanced for loadMore. isLoad is released only when a listener is present.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mListener != null) {
							isLoad = false;
							mListener.onResults(mIndex, results);
							mIndex++;
						}
					}
				});

			} catch (JSONException e) {
				Logger.error(e);
				// Malformed JSON is reported as ERROR_SRG_NODE through the main thread.
				notifyError(ERROR_SRG_NODE);
			}

		}

	}

	private String mKeyword;
	private String mCurrUrl;
	private SearchResultListener mListener;
	private int mIndex;
	private boolean isLoad = false;
	private int mResponseCode;

	/**
	 * Returns null when the text is not valid Base64, since the decode exception is caught. It
	 * also returns null when decodeByteArray cannot read the bytes as an image.
	 */
	public Bitmap string2Bitmap(String base64) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(base64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			Logger.error(e);
		}
		return bitmap;
	}
}
