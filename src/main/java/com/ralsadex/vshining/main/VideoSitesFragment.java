/*
 * Shows the stored video sites in a three-column grid and lets the user open, delete or add sites.
 * onCreateView binds the views, sets up the adapter and listeners, loads SiteManager's list and
 * registers for SitesChangedEvent, which SiteManager posts after each save; each event reloads the
 * grid, and onDestroyView unregisters. A tap opens the site in DetailActivity, or, while the
 * adapter is in delete mode, asks for confirmation before deleting. The add button opens a
 * full-screen menu dialog leading to the edit and suggest screens.
 */
package com.ralsadex.vshining.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.ui.helper.DialogHelper;
import com.ralsadex.ui.helper.ToastHelper;
import com.ralsadex.vshining.main.adapter.BaseLoadMoreAdapter;
import com.ralsadex.vshining.manager.BaseTabFragment;
import com.ralsadex.vshining.search.DetailActivity;
import com.ralsadex.vshining.site.EditSitesActivity;
import com.ralsadex.vshining.site.SitesChangedEvent;
import com.ralsadex.vshining.site.SuggestSitesActivity;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSitesFragment extends BaseTabFragment implements NotificationListener<SitesChangedEvent> {

    private Activity activity;
    private RecyclerView recyclerView;
    private SiteAdapter adapter;
    private FloatingActionButton addButton;

    /**
     * Must run after bindViews, since it sets listeners on the found views, and before
     * reloadSites, which needs the adapter created here.
     */
    private void setUpViews() {

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                EventTracker.track("fab_add_click", bundle);
                showAddSiteDialog();
            }
        });

        // Three columns, with GridDividerItemDecoration drawing the lines between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(activity));

        adapter = new SiteAdapter(activity);
        adapter.setOnItemClickListener(new BaseLoadMoreAdapter.OnItemClickListener<SiteInfo>() {

            @Override
            public void onItemClick(View view, int pos, SiteInfo site) {
                String siteName = site.getDescription();
                String key = site.getKey();
                // In delete mode, a tap asks to delete the site instead of opening it.
                if (adapter.isDeleteMode()) {
                    Bundle b = new Bundle();
                    b.putString("web_name", siteName);
                    b.putString("web_url", key);
                    EventTracker.track("delete_web_site", b);
                    // delete
                    showDeleteDialog(site);
                } else {
                    // Without a connection the user only sees a toast; nothing is tracked or
                    // opened.
                    boolean netOK = NetworkHelper.getInstance().isConnected();
                    if (!netOK) {
                        ToastHelper.show(activity, R.string.toast_fail_none_network, false);
                        return;
                    }

                    Bundle b = new Bundle();
                    b.putString("web_name", siteName);
                    b.putString("web_url", key);
                    EventTracker.track("click_web_site", b);
                    // The site's key, a domain authority or an http-prefixed url as SiteManager
                    // stored it, is what DetailActivity receives.
                    DetailActivity.start(activity, key);
                }
            }
        });
        // A long press only reloads the list from SiteManager.
        adapter.setOnItemLongClickListener(new SiteAdapter.OnItemLongClickListener<SiteInfo>() {
            @Override
            public void onItemLongClick(View view, int pos, SiteInfo site) {
                reloadSites();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        addButton = (FloatingActionButton) view.findViewById(R.id.fab);
    }

    /**
     * Builds a new list on each call, so the adapter never holds the manager's own list.
     */
    private List<SiteInfo> getSiteItems() {
        List<SiteInfo> items = new ArrayList<>();
        List<SiteInfo> sites = SiteManager.getInstance(context).getSites();
        for (SiteInfo site : sites) {
            items.add(site);
        }
        return items;
    }

    /**
     * Replaces all adapter data and redraws the whole grid; setUpViews must have created the
     * adapter first.
     */
    private void reloadSites() {
        List<SiteInfo> items = getSiteItems();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    private void showAddSiteDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.popup_main_add, null);

        final Dialog dialog = DialogHelper.createMenuDialog(context, contentView);
        // The dialog window is stretched to the full screen width and height after it is created.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        LinearLayout editLayout = (LinearLayout) contentView.findViewById(R.id.edit_sites_layout);
        LinearLayout suggestLayout = (LinearLayout) contentView.findViewById(R.id.suggest_layout);
        FloatingActionButton fab = (FloatingActionButton) contentView.findViewById(R.id.fab);

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option closes the menu before starting its screen, so returning from that
                // screen does not show the menu again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Bundle bundle = new Bundle();
                EventTracker.track("edit_site_click", bundle);
                startActivity(new Intent(getActivity(), EditSitesActivity.class));
            }
        });

        suggestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Bundle bundle = new Bundle();
                EventTracker.track("suggest_sites_click", bundle);
                startActivity(new Intent(getActivity(), SuggestSitesActivity.class));
            }
        });

        // The dialog's own button only closes it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void showDeleteDialog(final SiteInfo site) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.popup_delete_video, null);

        // The prompt fills the site's description into the delete_popu_tip string.
        final Dialog dialog = DialogHelper.createDialog(context, contentView);

        TextView tipTxt = (TextView) contentView.findViewById(R.id.txt_delete);
        String name = site.getDescription();
        tipTxt.setText(context.getString(R.string.delete_popu_tip, name));

        Button cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        Button deleteBtn = (Button) contentView.findViewById(R.id.btn_delete);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cancelling also ends delete mode and redraws, so items return to their normal
                // look.
                adapter.setDeleteMode(false);
                EventTracker.track("delete_dialog_cancel", new Bundle());
                adapter.notifyDataSetChanged();
            }
        });

        // Confirming leaves delete mode and hands the site to removeSite.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // delete confirm
                adapter.setDeleteMode(false);
                adapter.removeSite(site);
                // event track
                Bundle bundle = new Bundle();
                EventTracker.track("delete_web_site" + site.getDescription(), bundle);
            }
        });

    }

    /**
     * Returns true only when delete mode was on and has now been left, so a caller can tell
     * whether its action was used.
     */
    public boolean exitDeleteMode() {
        boolean result = false;
        if (isDeleteMode()) {
            result = true;
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_sites, container, false);
        activity = getActivity();
        bindViews(view);
        setUpViews();

        // The grid is filled before registering, and each later save refreshes it through
        // onNotification.
        reloadSites();
        NotificationCenter.getInstance().register(SitesChangedEvent.class, this);

        return view;
    }

    @Override
    public void onNotification(SitesChangedEvent notification) {
        reloadSites();
    }

    /**
     * False before onCreateView has made the adapter.
     */
    public boolean isDeleteMode() {
        return adapter != null && adapter.isDeleteMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView.
        NotificationCenter.getInstance().unregister(SitesChangedEvent.class, this);
    }

    @Override
    public void onTabUnselected() {
        // Tracks how long the tab was on screen each time it is left.
        super.onTabUnselected();
        EventTracker.trackVideoSite(getTrackingParam());
    }
}
