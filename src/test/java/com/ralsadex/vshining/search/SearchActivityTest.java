/*
 * Tests SearchActivity, which holds three pages shown as fragments: the search home with its
 * history, the video results and a browser page. Tests type or pass a query, then follow which
 * page is visible, what the results WebView loaded, what the list shows after results are posted
 * through its JavaScript bridge, and where back leads. Further tests cover storage permission,
 * offline and empty states, paging on scroll, and the ways SearchLauncher and shared text open the
 * screen.
 */
package com.ralsadex.vshining.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.search.browser.BrowserSearchFragment;
import com.ralsadex.vshining.search.home.SearchHistory;
import com.ralsadex.vshining.search.home.SearchHomeFragment;
import com.ralsadex.vshining.search.video.SearchVideoFragment;
import com.wcc.common.app.AppExit;
import com.wcc.framework.network.NetworkHelper;

import gotube.video.downloader.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * SONG is a SoundCloud address and CLIP a YouTube one; with the results filter on, only SONG
     * is listed.
     */
    private static final String SONG = "{\"title\":\"Cat song\",\"url\":\"https://soundcloud.com/a/cat-song\"}";
    private static final String CLIP = "{\"title\":\"Cat clip\",\"url\":\"https://www.youtube.com/watch?v=abc\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Storage is granted before each test, so only the permission test sees a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        // Runs main-looper work due within the next 200 ms, enough for fragment changes and posted
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static SearchActivity open(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The view of the page on screen of that type, or null when it is not shown. */
    private static View page(SearchActivity activity, Class<? extends Fragment> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        // A fragment that is added but hidden counts as not shown, so this gives null for it as
        // well.
        return f != null && f.isVisible() ? f.getView() : null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static WebView resultsWeb(SearchActivity activity) {
        Object fragment = activity.getSupportFragmentManager().findFragmentByTag("SearchVideoFragment");
        // The results WebView is reached by reflection through the fragment's searchSource field
        // and then its mWebView field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "searchSource"), "mWebView");
    }

    /** The results page's script answers through the local_search handler. */
    private static void deliver(SearchActivity activity, String json) throws Exception {
        Object bridge = shadowOf(resultsWeb(activity)).getJavascriptInterface("local_search");
        // The bridge method is looked up by name and made accessible, so it is called the same way
        // the page script would reach it.
        Method post = bridge.getClass().getMethod("post", String.class, String.class, String.class, String.class);
        post.setAccessible(true);
        // Only the second argument, the JSON list, carries data; the other three are empty.
        post.invoke(bridge, "", json, "", "");
        idle();
    }

    @Test
    public void storageIsAskedForAgainAfterAnEarlierDenial() {
        // Denied before with a rationale to show, both screens stay open and ask again with
        // request code 1000.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        for (Class<? extends Activity> screen : Arrays.asList(SearchActivity.class, DetailActivity.class)) {
            Activity shown = Robolectric.setupActivity(screen);
            assertFalse(shown.isFinishing());
            assertEquals(1000, shadowOf(shown).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void mainSearchBoxOpensHomeWhereAHistoryItemSearches() {
        // A saved query appears as the first history entry on the home page.
        SearchHistory.getInstance(app).save("owls");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.search_text).performClick();
        SearchActivity search = open(shadowOf(main).getNextStartedActivity());

        View home = page(search, SearchHomeFragment.class);
        TextView first = home.findViewById(android.R.id.text1);
        assertEquals("owls", first.getText().toString());
        // Tapping the history entry switches from home to results and loads the first page, whose
        // start offset is 0.
        first.performClick();
        idle();

        assertNull(page(search, SearchHomeFragment.class));
        assertEquals("owls", text(page(search, SearchVideoFragment.class), R.id.search_text));
        assertTrue(shadowOf(resultsWeb(search)).getLastLoadedUrl().contains("&q=owls&start=0"));
        // The tap is also logged under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("search_history_item"));
    }

    @Test
    public void wordSearchListsResultsAndBackWalksBrowserResultsHome() throws Exception {
        SearchActivity search = open(new Intent(app, SearchActivity.class));
        View home = page(search, SearchHomeFragment.class);
        ((EditText) home.findViewById(R.id.search_text)).setText("cats");
        home.findViewById(R.id.search_button).performClick();
        idle();
        View results = page(search, SearchVideoFragment.class);
        deliver(search, "[" + SONG + "," + CLIP + "]");

        // the filter is on: only the downloadable source is listed, the YouTube one comes back without it
        RecyclerView list = results.findViewById(R.id.search_recycle_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the check layout turns the filter off, so both results are listed.
        results.findViewById(R.id.search_check_layout).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, results.findViewById(R.id.ad_view).getVisibility());

        list.getChildAt(0).findViewById(R.id.download).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // Tapping a result opens it on the browser page, whose address bar shows the address with
        // a trailing slash.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("https://soundcloud.com/a/cat-song/", text(page(search, BrowserSearchFragment.class), R.id.search_text));

        // Back walks browser, results, home, whose history now begins with "cats", and a third
        // back finishes the activity.
        search.onBackPressed();
        idle();
        assertNotNull(page(search, SearchVideoFragment.class));
        search.onBackPressed();
        idle();
        assertEquals("cats", text(page(search, SearchHomeFragment.class), android.R.id.text1));
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void addressesAndSiteNamesOpenTheBrowserPage() {
        SearchActivity search = open(new Intent(app, SearchActivity.class));
        SearchCallbacks callbacks = search.getSearchCallbacks();
        // A blank keyword gives a toast and opens no page.
        callbacks.performSearch("  ", null);
        assertEquals(app.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());

        String[][] cases = {
                {"soundcloud", "https://soundcloud.com/"},
                {"example.com", "http://example.com/"},
                {"https://x.org/v", "https://x.org/v/"}};
        for (String[] c : cases) {
            callbacks.performSearch(c[0], null);
            idle();
            assertEquals(c[1], text(page(search, BrowserSearchFragment.class), R.id.search_text));
        }
        List<String> history = SearchHistory.getInstance(app).getAll();
        // History is newest first, and the entries are the raw inputs, not the resolved addresses.
        assertEquals("[https://x.org/v, example.com, soundcloud]", history.subList(0, 3).toString());
    }

    @Test
    public void offlineErrorEmptyStateAndLoadMoreOnScroll() throws Exception {
        // The ConnectivityManager comes from the context NetworkHelper holds, and its current
        // network is saved so the finally block can restore it even when an assertion fails.
        Context context = ReflectionHelpers.getField(NetworkHelper.getInstance(), "context");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        SearchActivity search = open(new Intent(app, SearchActivity.class));
        SearchCallbacks callbacks = search.getSearchCallbacks();
        try {
            // With no network the results page shows its error view.
            shadowOf(cm).setActiveNetworkInfo(null);
            callbacks.performSearch("dogs", null);
            idle();
            assertEquals(View.VISIBLE, page(search, SearchVideoFragment.class).findViewById(R.id.search_error).getVisibility());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }

        callbacks.performSearch("dogs", null);
        idle();
        // The only result is the filtered-out YouTube clip, so the empty view shows.
        deliver(search, "[" + CLIP + "]");
        View results = page(search, SearchVideoFragment.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.support_empty).getVisibility());

        callbacks.performSearch("birds", null);
        idle();
        StringBuilder full = new StringBuilder("[");
        // Twenty results form a full page, and scrolling to the end asks for the next page at
        // start=20, the count already loaded.
        for (int i = 0; i < 20; i++) {
            full.append(i > 0 ? "," : "").append("{\"title\":\"t").append(i)
                    .append("\",\"url\":\"https://soundcloud.com/a/").append(i).append("\"}");
        }
        deliver(search, full.append(']').toString());
        assertEquals(View.GONE, results.findViewById(R.id.support_empty).getVisibility());
        RecyclerView list = results.findViewById(R.id.search_recycle_view);
        list.scrollBy(0, 100000);
        idle();
        assertTrue(shadowOf(resultsWeb(search)).getLastLoadedUrl().endsWith("&q=birds&start=20"));
    }

    @Test
    public void sharedTextAndLauncherExtras() {
        // opened from a push message and left from its last page: the main screen opens first
        ((List<?>) ReflectionHelpers.getStaticField(AppExit.class, "activities")).clear();
        Intent push = new Intent(app, SearchActivity.class);
        SearchLauncher.fillLaunchIntent(push, "https://x.org/v", true);
        SearchActivity fromPush = open(push);
        fromPush.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Shared text may hold words around an address, and only the address reaches the browser
        // page.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look https://x.org/w").setClass(app, SearchActivity.class);
        SearchActivity shared = open(send);
        assertEquals("https://x.org/w/", text(page(shared, BrowserSearchFragment.class), R.id.search_text));

        // launchAutoSearch with false shows the keyword in the home page's box without searching.
        SearchLauncher.launchAutoSearch(shared, "hawks", false);
        SearchActivity shown = open(shadowOf(app).getNextStartedActivity());
        assertEquals("hawks", text(page(shown, SearchHomeFragment.class), R.id.search_text));

        // A keyword full of dots still goes to the results page and not the browser, and it is not
        // saved to history.
        SearchLauncher.launchWithKeyword(shared, "kites.and.more", null, true);
        SearchActivity words = open(shadowOf(app).getNextStartedActivity());
        assertEquals("kites.and.more", text(page(words, SearchVideoFragment.class), R.id.search_text));
        assertFalse(SearchHistory.getInstance(app).getAll().contains("kites.and.more"));
    }
}
