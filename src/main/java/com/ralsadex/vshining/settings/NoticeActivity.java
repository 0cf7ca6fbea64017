/*
 * Static notice screen: initContent only sets the title and toolbar, so all content comes from the
 * activity_notice layout.
 */
package com.ralsadex.vshining.settings;

import android.os.Bundle;
import android.view.View;

import com.ralsadex.ui.base.BaseActivity;

import gotube.video.downloader.pro.R;

public class NoticeActivity extends BaseActivity {
    @Override
    protected void initContent(Bundle savedInstanceState, View targetView) {
        setTitle(R.string.settings_notice);
        setupToolbar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }

}
