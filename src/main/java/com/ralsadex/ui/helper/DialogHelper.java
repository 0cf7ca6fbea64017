package com.ralsadex.ui.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

/**
 * Builds and shows the app's dialogs. Every method returns the dialog it has shown.
 */
public class DialogHelper {

    /**
     * An alert in the given theme. The listener gets both button presses.
     */
    public static Dialog showDialog(Context context, int title, int message, int positive, int negative,
                                    int style, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, style);
        return show(builder, text(context, title), text(context, message), text(context, positive),
                text(context, negative), listener);
    }

    /**
     * An alert in the default theme; a title of 0 means no title.
     */
    public static Dialog showConfirmDialog(Context context, int title, int message, int positive, int negative,
                                           DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context), text(context, title), text(context, message),
                text(context, positive), text(context, negative), listener);
    }

    /**
     * An alert from strings; a null title means no title.
     */
    public static Dialog showAlertDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positive, CharSequence negative,
                                         DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context), title, message, positive, negative, listener);
    }

    /**
     * A cancelable spinner with the message; cancelling calls onCancel.
     */
    public static Dialog showProgressDialog(Context context, int message, DialogInterface.OnCancelListener onCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
        return dialog;
    }

    /**
     * A dialog without title that shows the view.
     */
    public static Dialog createDialog(Context context, View contentView) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.show();
        return dialog;
    }

    /**
     * A dialog without title or frame that shows the view, which draws its own background.
     */
    public static Dialog createMenuDialog(Context context, View contentView) {
        Dialog dialog = createDialog(context, contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private static CharSequence text(Context context, int resId) {
        return resId == 0 ? null : context.getText(resId);
    }

    private static Dialog show(AlertDialog.Builder builder, CharSequence title, CharSequence message,
                               CharSequence positive, CharSequence negative,
                               DialogInterface.OnClickListener listener) {
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        return builder.show();
    }
}
