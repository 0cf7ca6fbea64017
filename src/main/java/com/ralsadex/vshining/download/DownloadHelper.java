/*
 * Starts video downloads from the UI after checking the network and the user's wifi-only
 * preference, and asks for confirmation in a dialog when the device is not on wifi.
 * downloadVideoResource either downloads a known resource at once or, for a bare video, records it
 * in history and calls resolveAndDownload. When the video has no streams, resolveAndDownload
 * fetches them in a FetchStreamTask under a cancellable progress dialog; it then lets the user
 * pick one in an OptionSelector and shows an interstitial afterwards. downloadResource handles an
 * already chosen DownloadInfo and reports through DownloadCallback. Every caller shares the static
 * progressDialog and promptEnabled.
 */
package com.ralsadex.vshining.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralsadex.analytics.Analytics;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.ui.helper.DialogHelper;
import com.ralsadex.ui.helper.HandlerHelper;
import com.ralsadex.ui.helper.ToastHelper;
import com.ralsadex.vshining.main.EventTracker;
import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoHistoryStore;
import com.ralsadex.vshining.video.VideoStreamUriGetter;
import com.ralsadex.vshining.video.VideoStreamUriGetterFactory;
import com.ralsadex.wink.DownloadManager;
import com.ralsadex.wink.request.DownloadInfo;
import com.wcc.common.app.AppExit;
import com.wcc.common.task.TaskExecutor;
import com.wcc.framework.log.Logger;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.util.ListUtils;
import com.wcc.framework.util.PreferenceUtils;
import com.wcc.framework.util.WeakRunnable;

import gotube.video.downloader.pro.R;

import java.lang.ref.WeakReference;

public class DownloadHelper {
	/**
	 * Holds at most one loading dialog; showLoadingDialog dismisses the previous one, and
	 * dismissLoadingDialog sets this to null so a second dismiss does nothing.
	 */
	static Dialog progressDialog;
    /**
     * Not persisted: once a user confirms the mobile-data reminder, this stays false until
     * setPromptEnabled(true) is called or the process restarts.
     */
    private static boolean promptEnabled = true;

	public static void downloadVideo(final Activity activity, final Video video){
		downloadVideoResource(activity, video, null);
	}

	public static void downloadVideoResource(final Activity activity, final Video video, final MediaResource knownResource){
		// Dialogs and toasts need the main thread, so a call from another thread is posted again
		// to the UI thread and this call returns without doing anything else.
		if(!AppUtils.isMainThread()){
			activity.runOnUiThread(new WeakRunnable<Activity>(activity) {
				@Override
				protected void onRun(Activity activity) {
					downloadVideoResource(activity, video, knownResource);
				}
			});
			return;
		}

		if(!NetworkHelper.getInstance().isConnected()) {
			ToastHelper.show(activity, R.string.toast_fail_none_network, false);
            return;
		}

        // There are three cases. With wifi-only on and no wifi, the user is asked to download
        // anyway, and confirming turns wifi-only off. With wifi-only off, no wifi and the reminder
        // enabled, the user is asked once per process. Otherwise the download goes ahead at once.
        // Cancelling either dialog drops the request.
        boolean wifiOnly = isWifiStatusEnabled(activity);
        if(wifiOnly && !NetworkHelper.getInstance().isWifiConnected()){
            DialogHelper.showConfirmDialog(activity, 0, R.string.tip_download_confirm,
                           R.string.btn_download_confirm, R.string.btn_cancel,
                           new DownloadHelper.PositiveClickListener(activity, new WeakRunnable<Activity>(activity) {
							protected void onRun(Activity activity) {
								// Storing false sends later downloads on mobile data to the
								// reminder case instead of this dialog.
								setWifiStatus(activity, false);
								if (knownResource == null) {
									VideoHistoryStore historyStore = VideoHistoryStore.getInstance();
									if (historyStore != null)
										historyStore.add(video);
									resolveAndDownload(activity, video);
								} else {
									reportDownloadResult(activity, knownResource);
								}
							}
						}));
        }else if(!wifiOnly && !NetworkHelper.getInstance().isWifiConnected() && isPromptEnabled()){
            DialogHelper.showConfirmDialog(activity, 0, R.string.tip_download_remind,
                           R.string.btn_download_continue, R.string.btn_cancel,
                           new DownloadHelper.PositiveClickListener(activity, new WeakRunnable<Activity>(activity) {
							protected void onRun(Activity activity) {
								setPromptEnabled(false);
								if (knownResource == null) {
									VideoHistoryStore historyStore = VideoHistoryStore.getInstance();
									if (historyStore != null)
										historyStore.add(video);
									resolveAndDownload(activity, video);
								} else {
									reportDownloadResult(activity, knownResource);
								}
							}
						}));
        }else{
			// A known resource skips history and stream resolution; a null one is added to
			// history, when the store exists, before it is resolved.
			if (knownResource == null) {
				VideoHistoryStore historyStore = VideoHistoryStore.getInstance();
				if (historyStore != null)
					historyStore.add(video);
				resolveAndDownload(activity, video);
			} else {
				reportDownloadResult(activity, knownResource);
			}
		}
	}

	public static void setPromptEnabled(boolean enable){
		promptEnabled = enable;
	}

	private static boolean isWifiStatusEnabled(Context context){
		// Defaults to true, so a fresh install asks before downloading off wifi.
		return PreferenceUtils.getBoolean(context, "wifi_status", true);
	}

	/**
	 * Returns true only when the download started immediately with OK. When a dialog is shown it
	 * returns false, and the result reaches callback later if the user confirms. With no network,
	 * or with no activity to host the dialog, callback is never called.
	 */
	public static boolean downloadResource(Context uiContext, final DownloadInfo downloadInfo, final DownloadCallback callback){
		boolean started = false;
		final MediaResource resource = downloadInfo.getResource();
		if(!NetworkHelper.getInstance().isConnected()) {
			ToastHelper.show(uiContext, R.string.toast_fail_none_network, false);
		}else{
            boolean wifiOnly = isWifiStatusEnabled(uiContext);
            if(wifiOnly && !NetworkHelper.getInstance().isWifiConnected()){
                // A dialog needs an activity, so a non-activity context falls back to AppExit's
                // current activity.
                Activity activity= (uiContext instanceof Activity)? (Activity)uiContext: AppExit.getCurrentActivity();
                if(activity != null) {
                    DialogHelper.showConfirmDialog(activity, 0, R.string.tip_download_confirm,
                            R.string.btn_download_confirm, R.string.btn_cancel,
                            new DownloadHelper.PositiveClickListener(activity, new WeakRunnable<Activity>(activity) {
								protected void onRun(Activity activity) {
									setWifiStatus(activity, false);
									int error = startResourceDownload(activity, resource);
									if (callback != null) {
										callback.onResult(downloadInfo, error);
									}
								}
							}));
                }
            }else if(!wifiOnly && !NetworkHelper.getInstance().isWifiConnected() && isPromptEnabled()){
                Activity activity= (uiContext instanceof Activity)? (Activity)uiContext: AppExit.getCurrentActivity();
                if(activity != null) {
                    DialogHelper.showConfirmDialog(activity, 0, R.string.tip_download_remind,
                            R.string.btn_download_continue, R.string.btn_cancel,
                            new DownloadHelper.PositiveClickListener(activity, new WeakRunnable<Activity>(activity) {
								protected void onRun(Activity activity) {
									setPromptEnabled(false);
									int error = startResourceDownload(activity, resource);
									if (callback != null) {
										callback.onResult(downloadInfo, error);
									}
								}
							}));
                }
            }else{
				int error = startResourceDownload(uiContext, resource);
				if(callback != null)
					callback.onResult(downloadInfo, error);
				// Because startResourceDownload turns already queued and already downloaded into
				// OK, those cases also count as started.
				started = (error == DownloadManager.OK);
            }
        }
		return started;
	}

	private static void setWifiStatus(Context context, boolean wifiOnly){
		PreferenceUtils.putBoolean(context, "wifi_status", wifiOnly);
	}

	private static void loadInterstitialAd(InterstitialAd interstitialAd){
		if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()){
			interstitialAd.loadAd(new AdRequest.Builder().build());
			// Failed loads are logged to analytics under admob_interstitial_fail with the ad SDK's
			// error code.
			interstitialAd.setAdListener(new AdListener(){
				@Override
	    		public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Bundle params = new Bundle();
					params.putInt("error", errorCode);
					Analytics.logEvent("admob_interstitial_fail", params);
		        }
			});
		}
	}

    private static boolean isPromptEnabled(){
        return promptEnabled;
    }

	/**
	 * Runs the blocking fetchVideoStreams off the main thread and returns a VideoStreamUriGetter
	 * error code, ERROR_NONE on success; onPostExecute then reads the streams from
	 * video.resources. The activity is held through a WeakReference, so the task keeps no strong
	 * reference to it.
	 */
	private static class FetchStreamTask extends AsyncTask<Void, Void, Integer> {
		final VideoStreamUriGetter uriGetter;
		final WeakReference<Activity> activityRef;
		final Video video;

		public FetchStreamTask(VideoStreamUriGetter uriGetter, Activity activity, Video video){
			this.uriGetter = uriGetter;
			this.activityRef = new WeakReference<Activity>(activity);
			this.video = video;
		}

		@Override
		protected Integer doInBackground(Void... args) {
			return uriGetter.fetchVideoStreams(video);
		}

		/**
		 * Stops the getter's own work as well as the task, and cancel(true) may interrupt the
		 * background thread. Once the task is cancelled, further calls return early. The loading
		 * dialog's cancel listener calls this off the main thread.
		 */
		public void cancelFetch(){
			if(isCancelled())
				return;
			uriGetter.cancel();
			cancel(true);
		}

		@Override
		protected void onPostExecute(Integer errorCode){
			super.onPostExecute(errorCode);

			if(isCancelled())
				return;

			// The event is tracked before the activity check, so a resolve counts even if the
			// screen is gone; a null resource list counts as 0.
			EventTracker.trackResolveVideo(errorCode, video.vid, video.resources == null ? 0 : video.resources.size());

			// The dialog is static, so it is dismissed even when the activity has finished.
			dismissLoadingDialog();

			Activity activity = activityRef.get();
			if(activity == null || activity.isFinishing())
				return;

			// Success with an empty list still fails for the user. A non-empty list goes back into
			// resolveAndDownload, which now shows the options instead of fetching again.
			if(errorCode == VideoStreamUriGetter.ERROR_NONE){
				if(ListUtils.isEmpty(video.resources))
					ToastHelper.show(activity, R.string.toast_fail_resolve_it, false);
				else
					resolveAndDownload(activity, video);
			}else{
				ToastHelper.show(activity, R.string.toast_fail_resolve_it, false);
			}
		}

		@Override
		protected void onCancelled(Integer errorCode){
			super.onCancelled(errorCode);
			// A cancelled fetch only closes the dialog and shows no toast.
			dismissLoadingDialog();
		}
	}

	/**
	 * Starts a download with no success toast. Only no space and no network get a toast; any other
	 * code is returned silently.
	 */
	private static int startResourceDownload(Context context, MediaResource resource){
		int errorCode = DownloadManager.getInstance().download(resource);
		// 4097 and 4096 mean the resource is already queued or downloaded
		if(errorCode == DownloadManager.ERROR_ALREADY_QUEUED ||
                errorCode == DownloadManager.ERROR_ALREADY_DOWNLOADED){
			errorCode = DownloadManager.OK;
		}else if(errorCode == DownloadManager.ERROR_NO_SPACE){
            ToastHelper.show(context, R.string.toast_fail_space, false);
        }else if(errorCode == DownloadManager.ERROR_NO_NETWORK){
            ToastHelper.show(context, R.string.toast_fail_none_network, false);
        }
		return errorCode;
	}

	/**
	 * The cancel listener runs cancelFetch away from the main thread: through runAsync when the
	 * activity is a BaseActivity, and otherwise on the "io" executor.
	 */
	private static void showLoadingDialog(final Activity activity, final FetchStreamTask task){
		dismissLoadingDialog();

		progressDialog = DialogHelper.showProgressDialog(activity, R.string.tip_download_loading, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(activity instanceof BaseActivity){
					((BaseActivity)activity).runAsync(new Runnable() {
						@Override
						public void run() {
							task.cancelFetch();
						}
					});
				}else {
					TaskExecutor.getInstance().execute("io", new Runnable() {
                        @Override
                        public void run() {
                            task.cancelFetch();
                        }
                    });
				}
			}
		});
		// A touch outside the dialog does not cancel the fetch.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private static void dismissLoadingDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private static void showInterstitialAd(InterstitialAd interstitialAd){
		// The ad is shown only if it finished loading before the user picked an option; otherwise
		// nothing is shown.
		if(interstitialAd != null && interstitialAd.isLoaded()){
			Analytics.logEvent("admob_interstitial_show", new Bundle());
			interstitialAd.show();
		}
	}

	private static void resolveAndDownload(final Activity activity, Video video){
		// A video with no resources has its streams fetched first, and FetchStreamTask calls back
		// here once they arrive.
		if(ListUtils.isEmpty(video.resources)){
			fetchStreams(activity, video);
		}else {
			// A new interstitial is created and starts loading with each selection dialog, so it
			// can load while the user chooses.
			final InterstitialAd interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
			loadInterstitialAd(interstitialAd);

			OptionSelector optionSelector = new OptionSelector(activity);
			optionSelector.setListener(new OptionSelector.OnSelectListener() {
				@Override
				public void onNoneSelected() {
					Logger.log("DownloadHelper", "none option selected");
				}

				@Override
				public void onSelected(final MediaResource resource) {
					// The download starts before the ad is shown, so its result toast is queued
					// first.
					reportDownloadResult(activity, resource);
					showInterstitialAd(interstitialAd);
				}
			});
			optionSelector.show(video);
		}
	}

	/**
	 * Despite its name, this starts the download through DownloadManager and then reports the
	 * result with a toast. Unlike startResourceDownload, it keeps already queued and already
	 * downloaded as separate codes with their own messages. For example, a resource already in the
	 * queue returns ERROR_ALREADY_QUEUED and shows toast_download_again.
	 */
	private static int reportDownloadResult(Context context, MediaResource resource){
		int errorCode = DownloadManager.getInstance().download(resource);
		if (errorCode == DownloadManager.OK) {
			ToastHelper.show(context, R.string.toast_download_success, false);
		} else if (errorCode == DownloadManager.ERROR_ALREADY_QUEUED) {
			ToastHelper.show(context, R.string.toast_download_again, false);
		} else if (errorCode == DownloadManager.ERROR_ALREADY_DOWNLOADED) {
			ToastHelper.show(context, R.string.toast_download_already, false);
		} else if(errorCode == DownloadManager.ERROR_NO_SPACE){
            ToastHelper.show(context, R.string.toast_fail_space, false);
        }else if(errorCode == DownloadManager.ERROR_NO_NETWORK){
            ToastHelper.show(context, R.string.toast_fail_none_network, false);
        }
		return errorCode;
	}

	private static void fetchStreams(final Activity activity, final Video video){
		try{
			// The getter is chosen by the video's source; a failure to create it, show the dialog
			// or start the task lands in the catch.
			VideoStreamUriGetter uriGetter = VideoStreamUriGetterFactory.getInstance().create(activity, video.getSource());
			EventTracker.markStart();

			FetchStreamTask fetchTask = new FetchStreamTask(uriGetter, activity, video);
			showLoadingDialog(activity, fetchTask);
			fetchTask.execute();
		}catch (Exception e){
			Logger.logException(e);
			// Closes the dialog if the failure came after it was shown.
			dismissLoadingDialog();
			ToastHelper.show(activity, R.string.toast_fail_resolve_it, false);
		}
	}

	/**
	 * Gets the answer of downloadResource when it comes after a confirmation dialog, or at once.
	 */
	public interface DownloadCallback {
		/**
		 * error is the code from startResourceDownload, where OK also covers resources already
		 * queued or downloaded.
		 */
		void onResult(DownloadInfo info, int error);
	}

	/**
	 * Only the positive button runs the action; any other button does nothing. The action is
	 * posted with a 100 ms delay on the handler HandlerHelper gives for the activity, so it runs
	 * after the click callback has returned.
	 */
	private static class PositiveClickListener implements DialogInterface.OnClickListener{
		final Activity activity;
		final Runnable action;

		public PositiveClickListener(Activity activity, Runnable action){
			this.activity = activity;
			this.action = action;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){
				HandlerHelper.getHandler(activity).postDelayed(action, 100);
			}
		}
	}
}
