/*
 * Shows the about screen from activity_about: initContent sets the title and toolbar, then fills
 * the version text from AppUtils.getVersionName and the header from the legend string formatted
 * with the app name.
 */
package com.ralsadex.vshining.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.ui.base.BaseActivity;

import gotube.video.downloader.pro.R;

public class AboutActivity extends BaseActivity {
    /**
     * Both views are looked up on each call, so this needs the layout already set.
     */
    private void showVersionInfo() {
        TextView versionView = (TextView) findViewById(R.id.about_version_text);
        TextView headerView = (TextView) findViewById(R.id.about_header_text);

        versionView.setText(getString(R.string.about_version, AppUtils.getVersionName(this)));
        headerView.setText(getString(R.string.legend, getString(R.string.app_name)));
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View targetView) {
        setTitle(R.string.settings_about);
        setupToolbar();
        showVersionInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

}
