/*
 * Comedy tab of the main feed: the shared PopularFragment behaviour with ComedyLoader as presenter
 * and comedy-specific event names.
 */
package com.ralsadex.vshining.main.comedy;

import com.ralsadex.vshining.main.EventTracker;
import com.ralsadex.vshining.main.PopularContract;
import com.ralsadex.vshining.main.PopularFragment;

public class ComedyFragment extends PopularFragment {


    public ComedyFragment() {
    }

    @Override
    public PopularContract.Presenter createPresenter() {
        return new ComedyLoader(this);
    }

    @Override
    public String getRefreshEventName() {
        return "main_comedy_refresh";
    }

    @Override
    public String getLoadMoreEventName() {
        return "main_comedy_load_more";
    }

    @Override
    public String getEventPrefix() {
        return "main_comedy_item";
    }


    @Override
    public void onTabUnselected() {
        // The base class handles unselection first; then the tab's tracking parameter is reported
        // for comedy.
        super.onTabUnselected();
        EventTracker.trackComedy(getTrackingParam());
    }
}
