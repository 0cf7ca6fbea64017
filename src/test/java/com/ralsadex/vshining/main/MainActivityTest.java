/*
 * Robolectric tests of the main screen against a local feed server, covering the paging of three
 * feed tabs, error and retry views, the saved popular copy, item and download taps, the download
 * badge, back-press handling, drawer links and analytics for time spent on a tab. open builds and
 * sets up the activity and keeps its pager adapter, and list and items reach into a tab's
 * RecyclerView and adapter data. await alternates short real sleeps with main-looper idling so
 * that both background AsyncTask work and posted UI work move forward.
 */
package com.ralsadex.vshining.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ralsadex.vishining.ad.AdMobActivity;
import com.ralsadex.vshining.manager.DownloadActivity;
import com.ralsadex.vshining.manager.TabPagerAdapter;
import com.ralsadex.vshining.search.DetailActivity;
import com.ralsadex.vshining.settings.SettingsActivity;

import gotube.video.downloader.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by open(); every test calls open before using them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private TabPagerAdapter tabs;

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        // A feed request left running by an earlier test would save its popular copy into this test's files.
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Removing the saved popular copy makes each test start without it.
        RuntimeEnvironment.getApplication().deleteFile("popular_cache");
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tabs = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
    }

    private void select(int tab) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
    }

    private RecyclerView list(int tab) {
        return tabs.getItem(tab).getView().findViewById(R.id.recycle_view);
    }

    private List<FeedItem> items(int tab) {
        // getData holds the loaded items, while the adapter's item count is one higher whenever a
        // footer row is present.
        return ((PopularAdapter) list(tab).getAdapter()).getData();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of a 20 ms sleep plus 50 ms of looper time; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedTabsLoadPageByPageUntilTheLastAndRefresh() throws Exception {
        open();
        // Each tab's first row shows title, source and a 1:35 duration; totals is how many items
        // each tab holds across all pages.
        String[] firsts = {"City lights timelapse|123K views · youtube", "Acoustic morning session|123K views · soundcloud",
                "Cat versus cucumber|123K views · youtube"};
        int[] totals = {25, 12, 8};
        for (int tab = 1; tab <= 3; tab++) {
            select(tab);
            final List<FeedItem> items = items(tab);
            final int total = totals[tab - 1];
            // The first page holds min(10, total) items: 10 for totals of 25 and 12, and 8 for a
            // total of 8.
            await(() -> items.size() == Math.min(10, total));
            View row = list(tab).getChildAt(0);
            Rect divided = new Rect();
            list(tab).getDecoratedBoundsWithMargins(row, divided);
            // The item decoration adds one pixel below each row.
            assertEquals(new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom() + 1), divided);
            assertEquals(firsts[tab - 1] + "|1:35", text(row, R.id.title) + "|" + text(row, R.id.source) + "|" + text(row, R.id.duration));
            // While the adapter counts a footer beyond the data, scroll far to load the next page;
            // a total of 25 arrives as 10, then 20, then 25.
            while (list(tab).getAdapter().getItemCount() > items.size()) {
                final int shown = items.size();
                list(tab).scrollBy(0, 100000);
                await(() -> items.size() > shown);
            }
            assertEquals(total, items.size());
        }
        ((PopularFragment) tabs.getItem(1)).onRefresh();
        // Refreshing drops back to a first page of 10, and the footer makes the adapter report 11.
        await(() -> items(1).size() == 10);
        assertEquals(11, list(1).getAdapter().getItemCount());
    }

    @Test
    public void serverDownShowsErrorsAndRetryLoadsOnceItIsBack() throws Exception {
        // With the server down from the start, the popular tab shows its fail view; clicking it
        // after the restart loads the first page.
        LocalServer.stop();
        open();
        final View popular = tabs.getItem(1).getView();
        await(() -> popular.findViewById(R.id.fail_view) != null && popular.findViewById(R.id.fail_view).isShown());
        LocalServer.start();
        popular.findViewById(R.id.fail_view).performClick();
        await(() -> items(1).size() == 10);

        // A failed next page shows an inline fail_text row in the list instead; clicking it loads
        // page two, whose first item sits at index 10.
        LocalServer.stop();
        list(1).scrollBy(0, 100000);
        await(() -> list(1).findViewById(R.id.fail_text) != null && list(1).findViewById(R.id.fail_text).isShown());
        LocalServer.start();
        list(1).findViewById(R.id.fail_text).performClick();
        await(() -> items(1).size() == 20);
        assertEquals("Train journey through the hills", items(1).get(10).title);
    }

    @Test
    public void popularTabShowsItsSavedCopyWhenTheServerIsDown() throws Exception {
        open();
        await(() -> items(1).size() == 10);
        // The first activity is destroyed after a good load, and the second open with the server
        // down still shows the same first item from the saved copy.
        controller.pause().stop().destroy();
        LocalServer.stop();
        open();
        await(() -> items(1).size() == 10);
        assertEquals("City lights timelapse", items(1).get(0).title);
    }

    @Test
    public void anEmptySavedCopyIsPassedOver() throws Exception {
        // An empty popular_cache file is passed over and the feed loads from the server.
        RuntimeEnvironment.getApplication().openFileOutput("popular_cache", 0).close();
        open();
        await(() -> items(1).size() == 10);
    }

    @Test
    public void tappingAnItemOpensDetailOnItsLink() throws Exception {
        open();
        select(1);
        await(() -> list(1).getChildCount() > 0);
        // Tapping a row starts the detail screen with the item's link as the url extra.
        list(1).getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://m.youtube.com/watch?v=pop001", detail.getStringExtra("url"));
    }

    @Test
    public void downloadButtonHandsTheVideoToDownloadHelper() throws Exception {
        open();
        select(1);
        await(() -> list(1).getChildCount() > 0);
        list(1).getChildAt(0).findViewById(R.id.download).performClick();
        // The download button leads to a showing dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadBadgeFollowsTheCount() {
        open();
        TextView badge = main.findViewById(R.id.download_count);
        // The badge is hidden at zero and shows the count otherwise; idling lets the posted update
        // reach the view.
        assertEquals(View.GONE, badge.getVisibility());
        DownloadCounter.getInstance().updateDownloadCount(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        DownloadCounter.getInstance().updateDownloadCount(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void backClosesTheTipThenTwiceWithinThreeSecondsExits() throws InterruptedException {
        open();
        // The first back closes the tip layer and the second shows the exit toast. After more than
        // three seconds that window has lapsed, so the third back toasts again (two toasts)
        // without finishing, and a fourth back inside the new window finishes.
        View tip = main.findViewById(R.id.frame_layout);
        assertTrue(tip.isShown());
        main.onBackPressed();
        assertFalse(tip.isShown());
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        open();
        ArrayList<View> icon = new ArrayList<>();
        // The drawer toggle is found by its content description.
        main.findViewById(R.id.toolbar).findViewsWithText(icon, main.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icon.get(0).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Twenty frames of 50 ms, each followed by computeScroll, drive the drawer's slide to the
        // open state.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        View head = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header items must open settings, downloads and the ad screen, in that order.
        int[] ids = {R.id.setting, R.id.file, R.id.admob};
        Class<?>[] screens = {SettingsActivity.class, DownloadActivity.class, AdMobActivity.class};
        for (int i = 0; i < ids.length; i++) {
            head.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a handler for the market intent makes it resolvable, so rate launches that
        // exact intent with the store package set.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
        head.findViewById(R.id.rate).performClick();
        assertTrue(market.filterEquals(shadowOf(main).getNextStartedActivity()));

        head.findViewById(R.id.share).performClick();
        // Share pops up a window that has a cancel button; the newest window view is the one
        // checked.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        assertNotNull(windows.get(windows.size() - 1).findViewById(R.id.button_cancel));
    }

    @Test
    public void leftTabLogsItsTimeOnScreen() throws InterruptedException {
        open();
        select(1);
        // About 500 ms on tab 1 and then a switch away logs its duration; the digits of the last
        // matching log line are parsed and must fall in [500, 2000).
        Thread.sleep(500);
        select(2);
        long duration = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith("event fragment_popular {duration=")) {
                duration = Long.parseLong(item.msg.replaceAll("\\D", ""));
            }
        }
        assertTrue(duration >= 500 && duration < 2000);
    }
}
