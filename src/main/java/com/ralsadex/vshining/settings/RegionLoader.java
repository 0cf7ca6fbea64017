/*
 * Builds one RegionItem per entry of RegionConstants.countryNames, taking the code at the same
 * index; returns null rather than an empty list when either array is empty. It keeps the
 * application context, not the one passed in, so holding a loader does not hold the calling
 * activity.
 */
package com.ralsadex.vshining.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RegionLoader {
    public Context context;
    public RegionLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<RegionItem> loadRegions() {
        int nameLength = RegionConstants.countryNames.length;
        int codeLength = RegionConstants.mccCodes.length;
        List<RegionItem> items = null;
        if (nameLength == 0 || codeLength == 0) {
            return items;
        }

        items = new ArrayList<>(nameLength);
        for (int i = 0; i < nameLength; i++) {
            String name = RegionConstants.countryNames[i];
            int mcc = RegionConstants.mccCodes[i];
            RegionItem regionItem = new RegionItem();
            regionItem.setMcc(mcc);
            regionItem.setName(name);
            items.add(regionItem);
        }

        return items;
    }
}
