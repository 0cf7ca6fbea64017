/*
 * Shows a dialog with one label per resource of a video and reports the user's choice to a
 * listener. An OptionPopupView shows the labels and reports the checked position, which selected
 * keeps. The Download button passes the resource at that position. Cancel and backing out report
 * none.
 */
package com.ralsadex.vshining.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user choose one of a video's resources in a popup. Submitting reports the checked one;
 * cancelling reports none.
 */
public class OptionSelector {

    public interface OnSelectListener {
        void onSelected(MediaResource resource);

        void onNoneSelected();
    }

    private final Activity activity;
    private OnSelectListener listener;
    /**
     * Index into video.resources of the checked option; it stays -1 until the popup reports a
     * position.
     */
    private int selected = -1;

    public OptionSelector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set this before the dialog is answered, since every button handler calls the listener
     * directly.
     */
    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show(final Video video) {
        List<String> labels = new ArrayList<>();
        // Labels follow the resource order, so an option's position is also its index in
        // video.resources.
        for (MediaResource resource : video.resources) {
            labels.add(getLabel(resource));
        }
        OptionPopupView popupView = new OptionPopupView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(video.getTitle())
                .setView(popupView)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the position that the popup reported last.
                        listener.onSelected(video.resources.get(selected));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNoneSelected();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onNoneSelected();
                    }
                })
                .create();
        // The dialog is shown first because getButton gives the positive button only once the
        // dialog has been shown.
        dialog.show();
        // The view needs its submit button and listener before its first option is checked
        popupView.setSubmitButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        popupView.setOnOptionChangedListener(new OptionPopupView.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(int position) {
                // Keeps the checked position for the Download handler.
                selected = position;
            }
        });
        popupView.setOptions(labels);
    }

    /**
     * E.g. "MP3 auto" or "MP4 hd720 1280x720 1500 kbps".
     */
    private static String getLabel(MediaResource resource) {
        // A null extension leaves a leading space: quality "auto" alone gives " auto".
        String label = (resource.ext == null ? "" : resource.ext.toUpperCase(Locale.US)) + " " + resource.quality;
        // The size is added only when both sides are positive; the bitrate below also only when
        // positive.
        if (resource.width > 0 && resource.height > 0) {
            label += " " + resource.width + "x" + resource.height;
        }
        if (resource.bitrate > 0) {
            label += " " + resource.bitrate + " kbps";
        }
        return label;
    }
}
