/*
 * Music tab of the main feed: the shared PopularFragment behaviour with MusicLoader as presenter
 * and music-specific event names.
 */
package com.ralsadex.vshining.main.music;

import com.ralsadex.vshining.main.EventTracker;
import com.ralsadex.vshining.main.PopularContract;
import com.ralsadex.vshining.main.PopularFragment;

public class MusicFragment extends PopularFragment {

    public MusicFragment() {
    }


    @Override
    public PopularContract.Presenter createPresenter() {
        return new MusicLoader(this);
    }

    @Override
    public String getRefreshEventName() {
        return "main_music_refresh";
    }

    @Override
    public String getLoadMoreEventName() {
        return "main_music_load_more";
    }

    @Override
    public String getEventPrefix() {
        return "main_music_item";
    }

    @Override
    public void onTabUnselected() {
        super.onTabUnselected();
        // The base class handles unselection first; then the tab's tracking parameter is reported
        // for music.
        EventTracker.trackMusicMain(getTrackingParam());
    }
}
