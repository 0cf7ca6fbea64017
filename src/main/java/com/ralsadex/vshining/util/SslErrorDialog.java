/*
 * Asks the user whether to continue after a WebView SSL error and resolves the handler from the
 * button pressed.
 */
package com.ralsadex.vshining.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ralsadex.ui.helper.DialogHelper;

import gotube.video.downloader.pro.R;

public class SslErrorDialog{

	public static void show(Context context, final WebView webView, final SslErrorHandler handler, final SslError error){
		Dialog dialog;
		try{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// BUTTON_POSITIVE is the continue button. Any other button
					// cancels.
					if (which == DialogInterface.BUTTON_POSITIVE)
						handler.proceed();
					else
						handler.cancel();
				}
			};;
			dialog = DialogHelper.showAlertDialog(context, null, context.getString(R.string.notification_error_ssl_cert_invalid),
					context.getString(R.string.btn_continue), context.getString(R.string.btn_cancel), listener);

			// The dialog can't be dismissed by touching outside it or by the back key, so the
			// handler is always resolved through a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}catch (Exception e) {
			// If building or showing the dialog fails, the request is cancelled, not left pending.
			handler.cancel();
		}
	}
}
