/*
 * Drives the main screen's site grid under Robolectric: which sites it shows on a first run and
 * after a restart, what a tap opens, the long-press delete mode with its confirm dialog, the back
 * key, and the add button's menu. Each test first clears the SiteManager and NetworkHelper
 * singletons and starts MainActivity again, so state from an earlier test never leaks in. The grid
 * is read back as one string of titles, each with an "x" when its delete button is visible.
 */
package com.ralsadex.vshining.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.vshining.search.DetailActivity;
import com.ralsadex.vshining.site.EditSitesActivity;
import com.ralsadex.vshining.site.SuggestSitesActivity;
import com.wcc.framework.network.NetworkHelper;

import gotube.video.downloader.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VideoSitesFragmentTest {
    private MainActivity main;
    private VideoSitesFragment fragment;
    private RecyclerView grid;

    /** A new process: no SiteManager yet, and the network helper on this run's application. */
    static void newProcess() throws Exception {
        // Both singletons keep a static field named instance, and nulling it by reflection makes
        // the next getInstance build a new one, as a new process would.
        for (Class<?> type : new Class<?>[] {SiteManager.class, NetworkHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Robolectric gives each test a new Application, so the helper is set up again on the
        // current one after its old instance is dropped.
        NetworkHelper.init(RuntimeEnvironment.getApplication());
    }

    @Before
    public void startApp() throws Exception {
        newProcess();
        startMain();
    }

    private void startMain() {
        main = Robolectric.setupActivity(MainActivity.class);
        // Work the activity posted to the main looper, such as filling the grid, runs only when
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the grid fragment among those the activity added; if there is none, fragment stays
        // null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoSitesFragment) {
                fragment = (VideoSitesFragment) f;
            }
        }
        grid = fragment.getView().findViewById(R.id.recycle_view);
    }

    /** The grid's titles, a deletable one marked with "x". */
    private String grid() {
        // The looper is idled first so adapter changes are laid out before the child views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            out.append(((TextView) item.findViewById(R.id.item_desc)).getText());
            out.append(item.findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE ? "x|" : "|");
        }
        return out.toString();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDefaultSitesOnFirstRunAndTheSavedListAfter() throws Exception {
        assertEquals("SoundCloud|Pornicom|", grid());
        // The list is changed through the shared SiteManager the fragment uses, and the grid shows
        // the new site with no extra step.
        SiteManager.getInstance(main).addSite("https://www.youtube.com", "YouTube");
        assertEquals("SoundCloud|Pornicom|YouTube|", grid());

        // Simulates a restart: new singletons and a new activity, so the three sites can only come
        // from what was saved.
        newProcess();
        startMain();
        assertEquals("SoundCloud|Pornicom|YouTube|", grid());
    }

    @Test
    public void tapOpensTheSiteAndOfflineOnlyToasts() {
        // The first item is SoundCloud, and its address travels to DetailActivity in the "url"
        // extra.
        click(grid.getChildAt(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://soundcloud.com", next.getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the tap only shows the no-network toast
        // and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(grid.getChildAt(1));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.toast_fail_none_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressEntersDeleteModeWhereTheDialogDeletesOrCancels() {
        // A long press on one item shows the delete button on every item, not just the one
        // pressed.
        grid.getChildAt(0).performLongClick();
        assertEquals("SoundCloudx|Pornicomx|", grid());
        click(grid.getChildAt(1));
        // Cancel closes the dialog, turns delete mode off and keeps both sites.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertFalse(fragment.isDeleteMode());
        assertEquals("SoundCloud|Pornicom|", grid());

        grid.getChildAt(0).performLongClick();
        assertEquals("SoundCloudx|Pornicomx|", grid());
        click(grid.getChildAt(0));
        // Confirming removes SoundCloud, and a new SiteManager read from preferences finds one
        // site, so the removal was saved.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
        assertEquals("Pornicom|", grid());
        assertEquals(1, new SiteManager(main).getSites().size());
    }

    @Test
    public void backLeavesDeleteModeFirst() {
        grid.getChildAt(0).performLongClick();
        // With delete mode on, back only leaves that mode and does not finish the activity.
        main.onBackPressed();
        assertFalse(fragment.isDeleteMode());
        assertFalse(main.isFinishing());
        assertEquals("SoundCloud|Pornicom|", grid());
    }

    @Test
    public void addButtonsMenuOpensEditSitesAndSuggestSites() {
        // The floating button opens a menu dialog, and choosing an entry closes it and starts the
        // matching screen.
        click(fragment.getView().findViewById(R.id.fab));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.edit_sites_layout));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(EditSitesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(fragment.getView().findViewById(R.id.fab));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.suggest_layout));
        assertEquals(SuggestSitesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
