/*
 * Lets the user pick a content region. initContent works in order: find the list, attach a layout
 * manager, divider and RegionAdapter with its click handler, then fill the adapter from
 * RegionLoader; setupAdapter needs recyclerView from the step before it. A click saves the region
 * code, logs it, runs AppExit.clearTasks and starts MainActivity.
 */
package com.ralsadex.vshining.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.vshining.main.DividerItemDecoration;
import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.main.adapter.BaseLoadMoreAdapter;
import com.ralsadex.vshining.util.RegionPrefs;
import com.wcc.common.app.AppExit;

import gotube.video.downloader.pro.R;

import java.util.List;

public class ContentLocationActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RegionAdapter regionAdapter;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
    }

    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        regionAdapter = new RegionAdapter(this, R.layout.item_content_location);
        regionAdapter.setOnItemClickListener(new BaseLoadMoreAdapter.OnItemClickListener<RegionItem>() {
            @Override
            public void onItemClick(View view, int position, RegionItem data) {
                // Saving the code through RegionPrefs before notifyDataSetChanged is what moves
                // the check mark, since the adapter checks rows against the saved code.
                int mcc = data.getMcc();
                data.setSelected(true);
                RegionPrefs.setRegion(mcc, ContentLocationActivity.this);
                regionAdapter.notifyDataSetChanged();


                Bundle bundle = new Bundle();
                bundle.putString("region_mcc", String.valueOf(mcc));
                Analytics.logEvent("select_reion", bundle);
                // MainActivity is started only after the new code is saved.
                AppExit.clearTasks(ContentLocationActivity.this);

                startActivity(new Intent(ContentLocationActivity.this, MainActivity.class));
            }
        });
        recyclerView.setAdapter(regionAdapter);
    }

    private void loadRegions() {
        // The list is rebuilt from constants each time; setData can receive null when RegionLoader
        // finds an empty array.
        List<RegionItem> regionItems = new RegionLoader(this).loadRegions();
        regionAdapter.setData(regionItems);
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View targetView) {
        setTitle(R.string.select_region);
        setupToolbar();
        initRecyclerView();
        setupAdapter();
        loadRegions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_location;
    }

}
