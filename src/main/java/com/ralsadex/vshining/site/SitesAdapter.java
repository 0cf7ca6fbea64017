/*
 * RecyclerView adapter that shows added sites first and suggested sites after them, using a header
 * row style for the first item of each group. Row clicks open the site in DetailActivity, remove
 * an added site, or accept a suggestion, and each action is logged to analytics. Removing and
 * accepting update the local list and SiteManager; the lists are filled from outside through
 * setAddedSites and setSuggestedSites.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.vshining.main.SiteInfo;
import com.ralsadex.vshining.main.SiteManager;
import com.ralsadex.vshining.search.DetailActivity;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

public class SitesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

  private final List<SiteInfo> suggestedSites;
  private final List<SiteInfo> addedSites;
  private final Context context;
  private final LayoutInflater inflater;

  @Override
  public int getItemCount() {
    return addedSites.size() + suggestedSites.size();
  }

  /**
   * Indexed by view type. 0 is the first added row, 1 is any other added row, 2 is the first
   * suggested row and 3 is any other suggested row.
   */
  private int[] layoutIds = new int[] {
      R.layout.added_video_sites_item,
      R.layout.added_site_item,
      R.layout.add_video_sites_item,
      R.layout.add_site_item };

  /**
   * A type outside the table yields 0 instead of a layout ID.
   */
  protected int getLayoutId(int viewType) {
    if (viewType < layoutIds.length) {
      return layoutIds[viewType];
    }
    return 0;
  }

  public SitesAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);

    this.suggestedSites = new ArrayList<>();
    this.addedSites = new ArrayList<>();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItemHolder((SiteViewHolder) holder, position);
  }

  @Override
  public int getItemViewType(int position) {
    int addedCount = getAddedCount();
    if (position < addedCount - 1) {
      if (position == 0) {
        return 0;
      } else {
        return 1;
      }
    } else if (position == addedCount - 1) {
      if (position == 0) {
        return 0;
      } else {
        return 1;
      }
    } else {
      if (position == addedCount) {
        return 2;
      } else {
        return 3;
      }
    }
  }

  public void bindItemHolder(SiteViewHolder holder, int position) {
    holder.bind(getSiteAt(position));
    holder.onAction(this, position);
  }

  public SiteViewHolder createItemHolder(ViewGroup root, int viewType) {
    int layoutId = getLayoutId(viewType);
    View content = inflater.inflate(layoutId, root, false);
    if (content == null) {
      throw new RuntimeException("no content view for viewType = " + viewType);
    }

    // Types 1 and 3 share the same holder class but use different layouts.
    SiteViewHolder holder = null;
    if (viewType == 0) {
      holder = new SiteAddedViewHolder(context, content);
    } else if (viewType == 1) {
      holder = new SiteItemViewHolder(context, content);
    } else if (viewType == 2) {
      holder = new SiteAddViewHolder(context, content);
    } else if (viewType == 3) {
      holder = new SiteItemViewHolder(context, content);
    }
    return holder;
  }


  /**
   * Positions below the added count index addedSites; the rest are shifted. For example, with 3
   * added sites, position 4 is suggestedSites[1].
   */
  public SiteInfo getSiteAt(int position) {
    int addedCount = getAddedCount();
    if (position < addedCount) {
      return addedSites.get(position);
    } else {
      return suggestedSites.get(position - addedCount);
    }
  }

  private int getAddedCount() {
    return addedSites.size();
  }

  public void setAddedSites(List<SiteInfo> addedSites) {
    this.addedSites.clear();
    this.addedSites.addAll(addedSites);
  }

  public void setSuggestedSites(List<SiteInfo> suggestedSites) {
    this.suggestedSites.clear();
    this.suggestedSites.addAll(suggestedSites);
  }

  @Override
  public void onClick(View v) {
    // Relies on the clicked view's tag holding its SiteInfo, which the view holder is expected to
    // set when binding.
    SiteInfo info = (SiteInfo) v.getTag();
    Intent intent;
    if (v.getId() == R.id.item_sites_container) {
      Bundle bundle = new Bundle();
      bundle.putString("video_sites_url", info.getKey());
      Analytics.logEvent("edit_site_to_detail", bundle);

      intent = new Intent(context, DetailActivity.class);
      intent.putExtra("url", info.getKey());
      context.startActivity(intent);
    } else if (v.getId() == R.id.btn_site_remove) {
      removeAddedSite(info);

      Bundle bundle = new Bundle();
      bundle.putString("video_sites_url", info.getKey());
      bundle.putString("video_sites_name", info.getDescription());
      Analytics.logEvent("edit_site_remove", bundle);
    } else if (v.getId() == R.id.add_site) {
      acceptSuggestedSite(info);

      Bundle bundle = new Bundle();
      bundle.putString("video_sites_url", info.getKey());
      bundle.putString("video_sites_name", info.getDescription());
      Analytics.logEvent("add_site_suc", bundle);
    }
  }

  /**
   * Only the backing lists change here; no notify call is made. EditSitesActivity reloads both
   * lists when a SitesChangedEvent arrives.
   */
  private void removeAddedSite(SiteInfo info) {
    if (info != null) {
      addedSites.remove(info);
      SiteManager.getInstance(context).removeSite(info);
    }
  }

  /**
   * The accepted site is dropped from the suggestions and stored in SiteManager under its key and
   * description.
   */
  private void acceptSuggestedSite(SiteInfo info) {
    if (info != null) {
      suggestedSites.remove(info);
      SiteManager.getInstance(context).addSite(info.getKey(), info.getDescription());
    }
  }
}
