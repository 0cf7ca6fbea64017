/*
 * Shows DownloadManager's downloads in a plain two-line ListView. Each row's first line is the
 * video title, or the file name when the title is empty, and its second line is a localized state.
 * The activity registers for DownloadManager.NOTIFY_KEY notifications in onCreate and unregisters
 * in onDestroy. Each notification rebuilds the whole list.
 */
package com.ralsadex.vshining.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.wink.DownloadManager;
import com.ralsadex.wink.request.DownloadInfo;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener2;

import gotube.video.downloader.pro.R;

/**
 * Lists every download of DownloadManager with its title and state, kept current while shown.
 */
public class DownloadActivity extends BaseActivity {
    /**
     * showDownloads replaces its contents as a whole.
     */
    private ArrayAdapter<DownloadInfo> adapter;

    /**
     * Ignores which download changed and reloads the full list.
     */
    private NotificationListener2<DownloadInfo> downloadListener = new NotificationListener2<DownloadInfo>() {
        @Override
        public void onNotification(String key, DownloadInfo info) {
            showDownloads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // Uses the two-line row layout; the base adapter fills text1 with the item's toString, and
        // getView below overwrites it.
        adapter = new ArrayAdapter<DownloadInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DownloadInfo info = getItem(position);
                String title = info.getResource().getVideo().getTitle();
                ((TextView) view.findViewById(android.R.id.text1))
                        .setText(TextUtils.isEmpty(title) ? info.getFile().getName() : title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getStateText(info));
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The activity sets its own content view, so BaseActivity's getLayoutId stays 0 and
        // initContent never runs.
        setContentView(listView);
        setTitle(R.string.menu_downloads);
        // Registered before the first showDownloads, so a change between the two still leads to a
        // refresh.
        NotificationCenter.getInstance().register(DownloadManager.NOTIFY_KEY, downloadListener);
        showDownloads();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate and runs before the activity is torn down.
        NotificationCenter.getInstance().unregister(DownloadManager.NOTIFY_KEY, downloadListener);
        super.onDestroy();
    }

    private void showDownloads() {
        // By default clear and addAll each notify the ListView to redraw.
        adapter.clear();
        adapter.addAll(DownloadManager.getInstance().getDownloads());
    }

    private String getStateText(DownloadInfo info) {
        switch (info.getState()) {
            case DownloadInfo.STATE_QUEUED:
                return getString(R.string.download_state_queued);
            case DownloadInfo.STATE_RUNNING:
                // The running-state string takes the progress as its format argument.
                return getString(R.string.download_state_running, info.getProgress());
            case DownloadInfo.STATE_DONE:
                return getString(R.string.download_state_done);
            // Any other state, failed or not listed here, shows the failed text.
            default:
                return getString(R.string.download_state_failed);
        }
    }
}
