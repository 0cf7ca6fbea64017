/*
 * Checks the edit-sites screen. It lists the added sites, each with a remove button, followed by
 * suggestions, each with an add button. Removing or adding a site moves it between the two groups
 * and saves the new list at once. Tapping a site opens the detail screen for its URL. rows() reads
 * the visible list and saved() reads what SiteManager has stored, so each step checks both the
 * screen and the saved state.
 */
package com.ralsadex.vshining.site;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.vshining.main.SiteInfo;
import com.ralsadex.vshining.main.SiteManager;
import com.ralsadex.vshining.search.DetailActivity;

import gotube.video.downloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SiteEditingTest {
    /**
     * The list of the activity under test; it is set in the test and read by rows().
     */
    private RecyclerView list;

    /** The rows' titles, an added one marked "-" (remove) and a suggestion "+" (add). */
    private String rows() {
        // Runs pending main-thread work first, so the rows reflect the latest change before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is marked "-" when it has a remove button and "+" otherwise, so the string
            // shows both order and group.
            out.append(((TextView) row.findViewById(R.id.txt_title)).getText())
                    .append(row.findViewById(R.id.btn_site_remove) != null ? "-|" : "+|");
        }
        return out.toString();
    }

    /**
     * Reads the stored sites through a new SiteManager and joins their descriptions, each followed
     * by '|'.
     */
    private static String saved(EditSitesActivity activity) {
        StringBuilder out = new StringBuilder();
        for (SiteInfo site : new SiteManager(activity).getSites()) {
            out.append(site.getDescription()).append('|');
        }
        return out.toString();
    }

    @Test
    public void listsAddedSitesThenSuggestionsAndMovesThemBetween() throws Exception {
        // Clears SiteManager's static instance by reflection, so the screen starts from the
        // default sites and not from sites left over by another test.
        Field instance = SiteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EditSitesActivity activity = Robolectric.setupActivity(EditSitesActivity.class);
        list = activity.findViewById(R.id.recycle_view);
        assertEquals("SoundCloud-|Pornicom-|YouTube+|", rows());

        // Removing SoundCloud moves it to the end of the suggestions and leaves only Pornicom
        // saved.
        list.getChildAt(0).findViewById(R.id.btn_site_remove).performClick();
        assertEquals("Pornicom-|YouTube+|SoundCloud+|", rows());
        assertEquals("Pornicom|", saved(activity));

        // Adding YouTube, the suggestion in row 1, makes it the second added site and saves it
        // after Pornicom.
        list.getChildAt(1).findViewById(R.id.add_site).performClick();
        assertEquals("Pornicom-|YouTube-|SoundCloud+|", rows());
        assertEquals("Pornicom|YouTube|", saved(activity));

        // Tapping the site row itself opens DetailActivity with the site's address in the "url"
        // extra.
        list.getChildAt(1).findViewById(R.id.item_sites_container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.youtube.com", next.getStringExtra("url"));
    }
}
