/*
 * Popular tab of the main feed: the shared PopularFragment behaviour with PopularLoader as
 * presenter and popular-specific event names.
 */
package com.ralsadex.vshining.main.popular;

import com.ralsadex.vshining.main.EventTracker;
import com.ralsadex.vshining.main.PopularContract;
import com.ralsadex.vshining.main.PopularFragment;

public class PopularTabFragment extends PopularFragment {
    public PopularTabFragment() {
    }


    @Override
    public PopularContract.Presenter createPresenter() {
        return new PopularLoader(this);
    }

    @Override
    public String getRefreshEventName() {
        return "popular_refresh";
    }

    @Override
    public String getLoadMoreEventName() {
        return "popular_load_more";
    }

    @Override
    public String getEventPrefix() {
        return "popular_item";
    }

    @Override
    public void onTabUnselected() {
        super.onTabUnselected();
        // Tracking is reported after the base class has handled unselection.
        EventTracker.trackPopular(getTrackingParam());
    }
}
