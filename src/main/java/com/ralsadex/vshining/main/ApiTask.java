/*
 * Runs one HTTP request on an AsyncTask worker thread, parses the body into a PageResult and hands
 * it to a callback on the UI thread. execute's first argument is the URL. doInBackground passes it
 * to fetch and then to request, and onPostExecute passes the result to deliverResult. The callback
 * and parser are held weakly. A missing parser turns the result into a cancelled code, and a
 * missing callback drops it. cancelRequest stops both the task and the OkHttp call stored in
 * activeCall, which request sets around execute.
 */
package com.ralsadex.vshining.main;

import android.os.AsyncTask;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.ralsadex.wink.util.HttpClientHolder;
import com.ralsadex.wink.util.IoUtils;
import com.wcc.framework.log.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ApiTask<T> extends AsyncTask {

	private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	/**
	 * Called on the UI thread by deliverResult with whatever request returned, success or error.
	 */
	public interface ResultCallback<T> {
		void onResult(PageResult<T> pageResult, boolean loadMore);
	}

	/**
	 * An IOException thrown here is caught in request and reported as -4, or -5 if its message is
	 * "Canceled".
	 */
	public interface ContentParser<T> {
		PageResult<T> parse(String content) throws IOException;
	}

	/**
	 * Only used as the OkHttp request tag.
	 */
	private final Object lock = new Object();
	/**
	 * Both references are weak so a pending task does not keep its callback or parser alive.
	 */
	protected final WeakReference<ResultCallback<T>> resultCallbackRef;
	protected final WeakReference<ContentParser<T>> parserRef;
	protected int mode = 1;
	/**
	 * Volatile because request writes it on the worker thread while cancelRequest reads it from
	 * another thread.
	 */
	private volatile Call activeCall;

	/**
	 * Non-empty params make request POST them as a form, and null or empty params make it a GET.
	 */
	private HashMap<String, String> params;

	public ApiTask(int mode, HashMap<String, String> params, ResultCallback<T> resultCallback, ContentParser<T> parser) {
		this.resultCallbackRef = new WeakReference<>(resultCallback);
		this.mode = mode;
		this.parserRef = new WeakReference<>(parser);
		this.params = params;
	}

	public ApiTask(HashMap<String, String> params, ResultCallback<T> resultCallback, ContentParser<T> parser) {
		this(0, params, resultCallback, parser);
	}

	/**
	 * Only the first argument is used; subclasses override this to run steps before request.
	 */
	protected PageResult<T> fetch(String... params) {
		return request(params[0]);
	}

	protected void deliverResult(PageResult<T> result) {


		ResultCallback<T> callback = this.resultCallbackRef.get();
		if (null != callback) {
			// loadMore is false only in mode 1. It is true for every other mode, including the 0
			// set by the short constructor.
			callback.onResult(result, mode != 1);
		}
	}

	/**
	 * cancel(true) interrupts the worker, and cancelling the stored call aborts a blocking
	 * execute. A second call does nothing because isCancelled is already true.
	 */
	public void cancelRequest() {
		if (!isCancelled()) {
			cancel(true);
			Call callWillCancelled = this.activeCall;
			if (callWillCancelled != null && !callWillCancelled.isCanceled()) {
				callWillCancelled.cancel();
			}
		}
	}

	/**
	 * Hook that receives the raw body of a successful response before the parser sees it. Throwing
	 * here skips parsing.
	 */
	protected void onContentReceived(String content) throws IOException {
	}

	protected PageResult<T> request(String url) {
		PageResult<T> result = null;
		int errorCode = 0;
		Request.Builder builder = new Request.Builder().url(url).tag(this.lock);
		if (params != null && !params.isEmpty()) {
			try {
				Set<String> keys = params.keySet();
				int size = keys.size();
				// Joins pairs with "&" and URL-encodes only the values. For example {q: "a b", n:
				// "1"} gives "q=a+b&n=1", with pairs in HashMap iteration order.
				StringBuilder formBody = new StringBuilder(size);
				Iterator<String> iterator = keys.iterator();
				int pos = 0;
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (pos > 0 && pos < size) {
						formBody.append("&");
					}
					formBody.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
					++pos;
				}
				builder.post(RequestBody.create(FORM_MEDIA_TYPE, formBody.toString()));
			} catch (UnsupportedEncodingException e) {
				Logger.logException(e);
			}
		} else {
			builder.get();
		}
		Request request = builder.build();
		Call callWillBeExecuted = HttpClientHolder.getInstance().newCall(request);
		ResponseBody body = null;

		Response response;
		try {
			// Codes: 0 means parsed, -4 means a non-success response or I/O error, -5 means
			// cancelled or the parser is gone, and -7 means timeout.
			// Stored before the check, so a cancelRequest racing with it either is seen here or
			// finds the call to cancel.
			activeCall = callWillBeExecuted;
			if (isCancelled()) {
				errorCode = -5;
			} else {

				response = callWillBeExecuted.execute();
				// Cleared once execute returns, so a later cancelRequest does not touch a finished
				// call.
				activeCall = null;
				body = response.body();
				Logger.debug("CommonTask", "response: %s", response);
				if (response.isSuccessful()) {
					String content = body.string();
					Logger.debug("CommonTask", "content: %s", content);
					onContentReceived(content);
					ContentParser<T> parser = parserRef.get();
					if (parser != null) {
						result = parser.parse(content);
					} else {
						errorCode = -5;
					}
				} else {
					errorCode = -4;
				}
			}
		} catch (SocketTimeoutException timeoutException) {
			Logger.logException(timeoutException);
			errorCode = -7;
		} catch (InterruptedIOException interruptedException) {
			Logger.logException(interruptedException);
			errorCode = -5;
		} catch (IOException ioException) {
			Logger.logException(ioException);
			// OkHttp reports a cancelled call as an IOException with the message "Canceled".
			errorCode = "Canceled".equals(ioException.getMessage()) ? -5 : -4;
		} finally {
			IoUtils.closeQuietly(body);
		}

		// Any failure after the task was cancelled is reported as cancelled. For example, -4 from
		// an aborted execute becomes -5.
		if (errorCode != 0 && errorCode != -5 &&
				isCancelled()) {
			errorCode = -5;
		}

		// A parsed result keeps the code its parser set. Only failures get a fresh PageResult
		// carrying errorCode.
		if (result == null) {
			result = new PageResult<>();
			result.code = errorCode;
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetch((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((PageResult<T>) result);
	}
}
