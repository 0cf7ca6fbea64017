package com.ralsadex.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.wcc.common.task.TaskExecutor;

import gotube.video.downloader.pro.R;

/**
 * Base of the app's activities. A subclass either returns its layout from getLayoutId, which is
 * set as the content view before initContent is called with the inflated view, or sets its content
 * view itself and overrides neither.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            initContent(savedInstanceState, content.getChildAt(0));
        }
    }

    /**
     * The layout set as content view in onCreate, or 0 for none.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called from onCreate after the layout of getLayoutId has been set.
     */
    protected void initContent(Bundle savedInstanceState, View targetView) {
    }

    /**
     * Uses the layout's Toolbar (id toolbar), if there is one, as the action bar, with an up
     * button that goes back.
     */
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the task off the main thread.
     */
    public void runAsync(Runnable task) {
        TaskExecutor.getInstance().execute("async", task);
    }
}
