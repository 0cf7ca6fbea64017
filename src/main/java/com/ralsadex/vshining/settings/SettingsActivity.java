/*
 * Top settings screen: rows open the download path, about, notice and region screens, and a
 * Wi-Fi-only option toggles a stored flag. onResume re-reads preferences every time the screen
 * shows, so returning from SettingPathActivity updates the path label and the check box matches
 * the saved flag.
 */
package com.ralsadex.vshining.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.app.AppContext;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.ui.base.BaseActivity;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Working copy of the stored flag, loaded in onResume with default true; clicks invert this
     * field rather than reading the box.
     */
    private boolean wifiOnly;
    private CheckBox wifiCheckBox;
    private TextView pathText;

    private void openScreen(Class screen) {
        startActivity(new Intent(this, screen));
    }

    private void saveWifiStatus(boolean wifiOnly) {
        PreferenceUtils.putBoolean(this, "wifi_status", wifiOnly);
    }

    private void initViews() {
        LinearLayout pathView = (LinearLayout) findViewById(R.id.path_container);
        LinearLayout checkView = (LinearLayout) findViewById(R.id.checkbox_container);
        RelativeLayout aboutView = (RelativeLayout) findViewById(R.id.about_container);
        RelativeLayout noticeView = (RelativeLayout) findViewById(R.id.notice_container);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_location_layout);

        wifiCheckBox = (CheckBox) findViewById(R.id.item_check);
        pathText = (TextView) findViewById(R.id.item_path_des);

        // Every row, and the box itself, reports to this activity's onClick, which dispatches on
        // view id.
        pathView.setOnClickListener(this);
        checkView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        wifiCheckBox.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View targetView) {
        setTitle(R.string.settings_title);
        setupToolbar();

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.path_container:
                openScreen(SettingPathActivity.class);
                Analytics.logEvent("click_download_path", new Bundle());
                break;
            case R.id.checkbox_container:
            // Tapping the box toggles it on its own and the field flips too, so the setChecked
            // below leaves both in the same state; tapping the row reaches that state through
            // setChecked alone.
            case R.id.item_check:
                Bundle wifiBundle = new Bundle();

                wifiOnly = !wifiOnly;
                // The event records the new value, after the flip.
                wifiBundle.putBoolean("wifi_status", wifiOnly);
                Analytics.logEvent("click_wifi_only", wifiBundle);

                saveWifiStatus(wifiOnly);
                wifiCheckBox.setChecked(wifiOnly);
                break;
            case R.id.about_container:
                openScreen(AboutActivity.class);
                Analytics.logEvent("click_about", new Bundle());
                break;
            case R.id.notice_container:
                // Notice and region screens open without an analytics event.
                openScreen(NoticeActivity.class);
                break;
            case R.id.content_location_layout:
                openScreen(ContentLocationActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int mode = PreferenceUtils.getInt(this, "mode", 0);
        String externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Fallback label used only when AppContext returns no video directory.
        String videoRootPath = "sdcard/GoTube/files/video";
        File videoDir = AppContext.getDirectory(DirType.video);
        if (videoDir != null) {
            // The label shows the parent of the video folder, not the folder itself.
            videoRootPath = videoDir.getParent();
        }

        // mode 1 stores downloads in the public Downloads folder
        if (mode == 1) {
            pathText.setText(externalPath);
        } else {
            pathText.setText(videoRootPath);
        }

        // Reading the flag here keeps it current on every return to the screen.
        wifiOnly = PreferenceUtils.getBoolean(this, "wifi_status", true);
        wifiCheckBox.setChecked(wifiOnly);
    }

}
