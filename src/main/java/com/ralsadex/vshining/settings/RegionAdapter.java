/*
 * Binds region rows: each shows its name and is checked only when its code equals the code saved
 * in RegionPrefs, which is read again for every bound row, so a single notifyDataSetChanged after
 * saving refreshes all check marks.
 */
package com.ralsadex.vshining.settings;

import android.content.Context;

import com.ralsadex.vshining.main.adapter.BaseLoadMoreAdapter;
import com.ralsadex.vshining.main.adapter.CommonViewHolder;
import com.ralsadex.vshining.util.RegionPrefs;

import gotube.video.downloader.pro.R;

public class RegionAdapter extends BaseLoadMoreAdapter<RegionItem> {

    public RegionAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, RegionItem data) {
        int savedMcc = RegionPrefs.getRegion(context);
        if (data.getMcc() != savedMcc) {
            holder.setChecked(R.id.item_check, false);
        } else {
            holder.setChecked(R.id.item_check, true);
        }
        holder.setText(R.id.item_name, data.getName());
    }
}
