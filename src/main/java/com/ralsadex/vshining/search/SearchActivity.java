/*
 * Hosts three search pages as fragments in one container: page 1 is home, page 2 is video results
 * and page 3 is an in-app browser. Intents from launchers, shares or FCM are read once in onCreate
 * and routed to showing a keyword, a video search or a URL load. showPage hides the old fragment
 * and shows the new one, while navigationStack records the page order so back can return through
 * it. Fragments reach the activity through the Callbacks object from getSearchCallbacks. Since a
 * new fragment is not attached right away, calls into it are re-posted every 20 ms on the main
 * handler until it is.
 */
package com.ralsadex.vshining.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.ui.helper.ToastHelper;
import com.ralsadex.vshining.fcm.FcmEventLogger;
import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.search.browser.BrowserSearchFragment;
import com.ralsadex.vshining.search.home.SearchHistory;
import com.ralsadex.vshining.search.home.SearchHomeFragment;
import com.ralsadex.vshining.search.video.SearchVideoFragment;
import com.ralsadex.vshining.video.VideoHelper;
import com.ralsadex.vshining.video.VideoSource;
import com.wcc.common.app.AppExit;
import com.wcc.framework.log.Logger;

import gotube.video.downloader.pro.R;

public class SearchActivity extends BaseActivity implements SearchHost {
    /**
     * Page number now shown; 0 means no page has been shown yet, so showPage has nothing to hide.
     */
    private int savedPage;
    private Fragment currentFragment = null;
    private Callbacks callbacks;
    private LinearLayout fragmentContainer;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The top entry is the page onAttachFragment treats as current, and back pops it; an empty
     * stack means back leaves the activity.
     */
    private SearchNavigationStack navigationStack = new SearchNavigationStack();
    /**
     * Set when the intent triggers a search on start, so the next onResume hides the keyboard
     * once.
     */
    private boolean autoSearch = false;
    /**
     * Set from the "intent_from_fcm" extra; on the last back it decides whether MainActivity is
     * opened before leaving.
     */
    private boolean fromFcm;

    /** Finds the fragment for the given page, adding it to the container if it does not exist yet. */
    private Fragment createFragment(FragmentManager manager, int page) {
        Fragment f = null;
        // Each fragment is tagged with its simple class name in addFragment, so this lookup finds
        // one added earlier; a page other than 1, 2 or 3 yields null.
        switch (page) {
            case 1:
                f = manager.findFragmentByTag(SearchHomeFragment.class.getSimpleName());
                if (f == null) {
                    f = new SearchHomeFragment();
                    addFragment(manager, f);
                }
                break;
            case 2:
                f = manager.findFragmentByTag(SearchVideoFragment.class.getSimpleName());
                if (f == null) {
                    f = new SearchVideoFragment();
                    addFragment(manager, f);
                }
                break;
            case 3:
                f = manager.findFragmentByTag(BrowserSearchFragment.class.getSimpleName());
                if (f == null) {
                    f = new BrowserSearchFragment();
                    addFragment(manager, f);
                }
                break;
        }
        return f;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.error("SearchActivity", "shouldShowRequestPermissionRationale success!");
            }
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Logger.info("baseActivity", "requestCode: %d", requestCode);
        if (requestCode == 1000
                && grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    /** Replaces a video source title typed by the user with that source's domain. */
    private String resolveInput(String keyword) {
        String resolved = keyword.trim();
        // Every non-null source is checked and a later match overwrites an earlier one; when none
        // matches, the trimmed keyword comes back unchanged.
        for (VideoSource source : VideoHelper.sources) {
            if (source == null) {
                continue;
            }
            if (keyword.equalsIgnoreCase(source.getTitle())) {
                resolved = source.getDomainAuthority();
                SearchAnalytics.logWordRedirect(keyword);
            }
        }
        return resolved;
    }

    private void addFragment(FragmentManager manager, Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.search_fragment, fragment, fragment.getClass().getSimpleName());
        // commit only schedules the transaction, so a fragment added here is not attached yet,
        // which is why loadUrl, searchKeyword and searchVideos poll isAdded().
        transaction.commit();
    }

    private void performSearch(String keyword, String url) {
        keyword = keyword.trim();
        // A keyword of only spaces is refused with a toast, and nothing is searched or saved to
        // history.
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastHelper.show(this, R.string.search_keyword_empty, false);
            return;
        }
        hideSoftInput(fragmentContainer);
        String input = resolveInput(keyword);
        if (input.startsWith("http://") || input.startsWith("https://")) {
            loadUrl(input, false);
        } else if (input.contains(".")) {
            loadUrl("http://" + input, false);
        } else {
            searchVideos(input, url);
        }
        // The home fragment saves history itself when it is current; from other pages the shared
        // SearchHistory instance is used when it exists.
        if (currentFragment instanceof SearchHomeFragment) {
            ((SearchHomeFragment) currentFragment).saveHistory(keyword);
        } else {
            SearchHistory history = SearchHistory.getInstance(this);
            if (history != null) {
                history.save(keyword);
            }
        }
    }

    /**
     * showPage(3) sets currentFragment first. Until isAdded() is true, the call is posted again every 20
     * ms on the main thread.
     */
    private void loadUrl(final String url, final boolean getParamsOnly) {
        // On a retry, savedPage is already 3, so showPage returns at once and only the isAdded()
        // check is repeated.
        showPage(3);
        if (currentFragment instanceof BrowserSearchFragment) {
            BrowserSearchFragment fragment = (BrowserSearchFragment) currentFragment;
            if (fragment.isAdded()) {
                fragment.load(url, getParamsOnly);
                switchPage(3);
            } else {
                // Retry until the fragment has been added
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(url, getParamsOnly);
                    }
                }, 20);
            }
        }
    }

    private boolean handleShareIntent(Intent intent, Bundle savedInstanceState) {
        // A non-null saved state means the activity was recreated, so a shared link is not
        // searched a second time.
        if (savedInstanceState == null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                String type = intent.getType();
                String keyword = null;
                if (action.equals(Intent.ACTION_SEND) && !TextUtils.isEmpty(type)) {
                    keyword = intent.getStringExtra(Intent.EXTRA_TEXT);
                } else if (action.equals(Intent.ACTION_VIEW)) {
                    keyword = intent.getDataString();
                }
                if (!TextUtils.isEmpty(keyword)) {
                    if (keyword.contains("http://")) {
                        keyword = keyword.substring(keyword.indexOf("http://"), keyword.length());
                    } else if (keyword.contains("https://")) {
                        keyword = keyword.substring(keyword.indexOf("https://"), keyword.length());
                    }
                    performSearch(keyword, null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For any page other than home, the home pages opened on top are dropped before the push, so
     * back returns to the page that was shown before them.
     */
    private void switchPage(int page) {
        if (page != 1) {
            navigationStack.clearTo(1);
        }
        navigationStack.push(page);
    }

    private void handleIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before share handling, so the flag is set even when a share intent ends
        // handleIntent early.
        fromFcm = intent.getBooleanExtra("intent_from_fcm", false);
        if (fromFcm) {
            FcmEventLogger.logSearchEvent();
        }
        if (handleShareIntent(intent, savedInstanceState)) {
            return;
        }
        String keyword = intent.getStringExtra("keyword");
        String url = intent.getStringExtra("url");
        // A missing or blank keyword opens the home page and seeds the stack with 1, so back from
        // there leaves the activity.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            showPage(1);
            navigationStack.push(1);
        } else {
            keyword = keyword.trim();
            // Without the extra an automatic search runs; false only shows the keyword on the home
            // page. Of the automatic searches, "intent_search_word_only" true goes straight to
            // video search, skipping URL detection and history.
            boolean auto = intent.getBooleanExtra("intent_auto_search", true);
            if (!auto) {
                searchKeyword(keyword);
            } else {
                autoSearch = true;
                if (intent.getBooleanExtra("intent_search_word_only", false)) {
                    searchVideos(keyword, url);
                } else {
                    performSearch(keyword, url);
                }
            }
        }
    }

    /**
     * Uses the same 20 ms re-post as loadUrl until the home fragment reports isAdded() true.
     */
    private void searchKeyword(final String keyword) {
        showPage(1);
        if (currentFragment instanceof SearchHomeFragment) {
            SearchHomeFragment fragment = (SearchHomeFragment) currentFragment;
            if (fragment.isAdded()) {
                fragment.showKeyword(keyword);
                switchPage(1);
            } else {
                // Retry until the fragment has been added
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchKeyword(keyword);
                    }
                }, 20);
            }
        }
    }

    /**
     * Uses the same 20 ms re-post as loadUrl until the video fragment reports isAdded() true.
     */
    private void searchVideos(final String keyword, final String url) {
        showPage(2);
        if (currentFragment instanceof SearchVideoFragment) {
            SearchVideoFragment fragment = (SearchVideoFragment) currentFragment;
            if (fragment.isAdded()) {
                fragment.search(keyword, url);
                switchPage(2);
            } else {
                // Retry until the fragment has been added
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchVideos(keyword, url);
                    }
                }, 20);
            }
        }
    }

    private void showPage(int page) {
        // Asking for the page already shown, or for page 0 or less, changes nothing, and neither
        // does any call made while the activity is finishing.
        if (page < 1 || page == this.savedPage) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // createFragment may add the old page's fragment if it cannot be found, so hiding it still
        // works after recreation.
        if (savedPage != 0) {
            Fragment f = createFragment(manager, savedPage);
            if (f != null) {
                transaction.hide(f);
            }
        }
        currentFragment = createFragment(manager, page);
        if (currentFragment != null) {
            transaction.show(currentFragment);
        }
        // savedPage is updated even when createFragment returns null for an unknown page.
        savedPage = page;
        transaction.commit();
    }

    private void updateSoftInputMode() {
        // The hidden state applies to only one resume after an automatic search; after that the
        // home page asks for a visible keyboard with resize and other pages leave it unchanged.
        if (autoSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            autoSearch = false;
        } else if (currentFragment instanceof SearchHomeFragment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments attached again after recreation become currentFragment only when their type
        // matches the page on top of the stack.
        switch (navigationStack.peek()) {
            case 1:
                if (fragment instanceof SearchHomeFragment) {
                    currentFragment = fragment;
                }
                break;
            case 2:
                if (fragment instanceof SearchVideoFragment) {
                    currentFragment = fragment;
                }
                break;
            case 3:
                if (fragment instanceof BrowserSearchFragment) {
                    currentFragment = fragment;
                }
                break;
            default:
        }
    }

    @Override
    public SearchCallbacks getSearchCallbacks() {
        // Created on first request, so every fragment gets the same Callbacks object.
        if (callbacks == null) {
            callbacks = new Callbacks();
        }
        return callbacks;
    }

    public void hideSoftInput(View view) {
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BrowserSearchFragment) {
            BrowserSearchFragment browserFragment = (BrowserSearchFragment) currentFragment;
            if (browserFragment.handleBack()) {
                return;
            }
        }
        hideSoftInput(fragmentContainer);
        // pop returns the page being left, and storing it in savedPage makes showPage hide it.
        // With stack [1, 2], pop gives 2, then showPage(1) hides the video page and shows home.
        savedPage = navigationStack.pop();
        if (navigationStack.size() > 0) {
            showPage(navigationStack.peek());
        } else {
            // getExitCount of 1 is taken to mean no other activity is left, so MainActivity is
            // started before this one leaves when it was opened from FCM.
            if (fromFcm && AppExit.getExitCount() == 1) {
                startActivity(new Intent(this, MainActivity.class));
            }
            // Exceptions from the default back handling are logged instead of crashing the app.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_plus);
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        fragmentContainer = (LinearLayout) findViewById(R.id.search_fragment);
        requestStoragePermission();
        handleIntent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        updateSoftInputMode();
        super.onResume();
    }

    /**
     * Forwards fragment requests to the activity's private methods, so fragments never need the
     * activity's own type.
     */
    class Callbacks extends SearchCallbacks {

        @Override
        public void showKeyboard() {
            SearchActivity.this.showKeyboard();
        }

        @Override
        public void onBackRequested(int page) {
            // A back request for page 0 is ignored when only one page is on the stack, so it
            // cannot close the activity.
            if (page == 0) {
                if (navigationStack.size() == 1) {
                    return;
                }
            }
            SearchActivity.this.onBackPressed();
        }

        @Override
        public void hideInput(View view) {
            SearchActivity.this.hideSoftInput(view);
        }

        @Override
        public void loadUrl(String url) {
            SearchActivity.this.loadUrl(url, false);
        }

        @Override
        public void performSearch(String keyword, String url) {
            SearchActivity.this.performSearch(keyword, url);
        }

        @Override
        public void searchKeyword(String keyword) {
            SearchActivity.this.searchKeyword(keyword);
        }
    }
}
