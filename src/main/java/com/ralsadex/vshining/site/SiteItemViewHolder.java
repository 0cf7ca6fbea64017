/*
 * Fills a site row from a SiteInfo, writing its description as the title and its icon resource as
 * the image. The container, add button and remove button all receive the adapter as click
 * listener. Each of them is tagged with the same SiteInfo, so a listener can read the site from
 * the clicked view's tag.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.view.View;

import com.ralsadex.vshining.main.SiteInfo;

import gotube.video.downloader.pro.R;

public class SiteItemViewHolder extends SiteViewHolder {



    public SiteItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(SiteInfo info) {
        setText(R.id.txt_title, info.getDescription());
        setImageRes(R.id.img_icon, info.getIcon());
        // Ids absent from a layout are skipped by the base setTag, so this one bind serves rows
        // with or without some buttons.
        setTag(R.id.item_sites_container, info);
        setTag(R.id.add_site, info);
        setTag(R.id.btn_site_remove, info);
    }

    @Override
    public void onAction(SitesAdapter adapter, int position) {
        super.onAction(adapter, position);
        setOnClick(R.id.item_sites_container, adapter);
        setOnClick(R.id.add_site, adapter);
        setOnClick(R.id.btn_site_remove, adapter);
    }

}
