/*
 * Screen that lists the user's added video sites, followed by suggested sites that are not yet
 * added, in one RecyclerView backed by SitesAdapter. loadSites fills both lists from SiteManager
 * and runs at startup and again whenever a SitesChangedEvent is posted. The activity registers for
 * that event in initContent and unregisters in onDestroy.
 */
package com.ralsadex.vshining.site;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.vshining.main.DividerItemDecoration;
import com.ralsadex.vshining.main.SiteInfo;
import com.ralsadex.vshining.main.SiteManager;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

public class EditSitesActivity extends BaseActivity implements NotificationListener<SitesChangedEvent> {

  private RecyclerView recyclerView;
  private SitesAdapter adapter;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_edit_sites;
  }

  private void initViews() {
    recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
  }

  /**
   * Added sites are pushed to the adapter first. Suggested sites are the full source list minus
   * the added ones.
   */
  private void loadSites() {
    // set added sites
    SiteManager manager = SiteManager.getInstance(this);
    List<SiteInfo> addedSites = manager.getSites();
    adapter.setAddedSites(addedSites);

    // compute suggested source sites
    List<SiteInfo> sourceSites = manager.buildAllSourceSites();
    // When SiteManager returns no source list, the suggested list keeps its old contents and the
    // adapter is not notified, even though the added list was already replaced.
    if (sourceSites != null) {
      List<SiteInfo> mutableSites = new ArrayList<>(sourceSites);
      // removeAll matches by SiteInfo equality, so a source site counts as added only if it equals
      // an entry in addedSites.
      mutableSites.removeAll(addedSites);

      List<SiteInfo> suggestSites = new ArrayList<>();
      suggestSites.addAll(mutableSites);

      adapter.setSuggestedSites(suggestSites);

      adapter.notifyDataSetChanged();
    }
  }

  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    recyclerView.addItemDecoration(divider);

    adapter = new SitesAdapter(this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void initContent(Bundle savedInstanceState, View view) {
    setTitle(R.string.edit_sites);

    initViews();
    // The adapter must exist before loadSites, which writes into it.
    setupRecyclerView();
    loadSites();

    setupToolbar();

    // Site changes that arrive while the screen is open reload both lists through onNotification.
    NotificationCenter.getInstance().register(SitesChangedEvent.class, this);
  }

  @Override
  public void onNotification(SitesChangedEvent event) {
    // changed site configurations, need to reload the lists
    loadSites();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    NotificationCenter.getInstance().unregister(SitesChangedEvent.class, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
