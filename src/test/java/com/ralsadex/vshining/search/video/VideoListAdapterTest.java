/*
 * Checks that the video list adapter keeps only some search results, picked by the host in each
 * result's URL, and that it turns load-more on or off from how many it kept. The first test shows
 * that a page with fewer than ten kept results turns load-more off, and that switching the filter
 * off shows every result. The second test shows that ten kept results leave load-more on.
 */
package com.ralsadex.vshining.search.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    private static List<SearchVideoInfo> videos(String site, int count) {
        List<SearchVideoInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SearchVideoInfo info = new SearchVideoInfo();
            info.setUrl("https://" + site + "/v" + i);
            list.add(info);
        }
        return list;
    }

    @Test
    public void filterKeepsDownloadableSourcesAndFewerThanTenTurnLoadMoreOff() {
        VideoListAdapter adapter = new VideoListAdapter(RuntimeEnvironment.getApplication());
        List<SearchVideoInfo> page = videos("soundcloud.com", 9);
        page.addAll(videos("www.youtube.com", 2));
        page.addAll(videos("example.com", 1));

        // Of the 12 results only the 9 soundcloud ones are kept, and 9 is below 10, so load-more
        // turns off and no footer row is counted.
        assertEquals(9, adapter.addVideos(page, true));
        assertFalse(adapter.isLoadMoreEnabled());
        assertEquals(9, adapter.getItemCount());

        // With the filter off all 12 results come back; turning load-more on adds one footer row,
        // so positions 0 to 11 are video rows (type 1) and position 12 is the footer (type 2).
        assertEquals(12, adapter.applyFilter(false));
        adapter.setLoadMoreEnabled(true);
        assertEquals(13, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(11));
        assertEquals(2, adapter.getItemViewType(12));
    }

    @Test
    public void tenDownloadableKeepLoadMoreOn() {
        VideoListAdapter adapter = new VideoListAdapter(RuntimeEnvironment.getApplication());
        // Ten kept results reach the limit, so load-more stays on and the count is 10 rows plus 1
        // footer, which makes 11.
        assertEquals(10, adapter.addVideos(videos("www.pornicom.com", 10), true));
        assertTrue(adapter.isLoadMoreEnabled());
        assertEquals(11, adapter.getItemCount());
    }
}
