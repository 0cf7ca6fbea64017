package com.ralsadex.vshining.manager;

import com.ralsadex.vshining.search.BaseFragment;

/**
 * A tab of the main screen's pager. MainActivity calls onTabSelected on the tab it opens and
 * onTabUnselected on the tab it leaves; getTrackingParam is the time in ms that the tab has been on
 * screen since it was selected. The first tab is on screen from its creation.
 */
public class BaseTabFragment extends BaseFragment {
    private long selectedTime = System.currentTimeMillis();

    public void onTabSelected() {
        selectedTime = System.currentTimeMillis();
    }

    /**
     * Called when the tab is left; subclasses log getTrackingParam() here.
     */
    public void onTabUnselected() {
    }

    public long getTrackingParam() {
        return System.currentTimeMillis() - selectedTime;
    }
}
