/*
 * Hosts the main screen: a toolbar with a navigation drawer, a tab strip over four fragment pages,
 * a download-count badge and a first-run tip overlay. onCreate wires the views and the pager and
 * registers a NotificationCenter listener for download counts. It then handles any update push in
 * the launch intent and starts an update check. onNewIntent repeats the push handling for later
 * intents, and onDestroy unregisters the listener. Clicks from the drawer header and the main
 * screen all go to onClick, and back presses pass through a fixed chain ending in a
 * press-twice-to-exit.
 */
package com.ralsadex.vshining.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.ui.helper.DialogHelper;
import com.ralsadex.ui.helper.HandlerHelper;
import com.ralsadex.ui.helper.ToastHelper;
import com.ralsadex.vishining.ad.AdMobActivity;
import com.ralsadex.vshining.fcm.FcmEventLogger;
import com.ralsadex.vshining.main.comedy.ComedyFragment;
import com.ralsadex.vshining.main.music.MusicFragment;
import com.ralsadex.vshining.main.popular.PopularTabFragment;
import com.ralsadex.vshining.manager.BaseTabFragment;
import com.ralsadex.vshining.manager.DownloadActivity;
import com.ralsadex.vshining.manager.TabPagerAdapter;
import com.ralsadex.vshining.settings.SettingsActivity;
import com.ralsadex.vshining.share.ShareLogger;
import com.ralsadex.vshining.share.ShareParams;
import com.ralsadex.vshining.share.ShareType;
import com.ralsadex.vshining.share.SharePopup;
import com.ralsadex.vshining.search.SearchLauncher;
import com.ralsadex.vshining.update.UpdateManager;
import com.ralsadex.widget.PagerSlidingTabStrip;
import com.wcc.common.app.AppExit;
import com.wcc.framework.log.Logger;
import com.wcc.framework.util.PreferenceUtils;
import com.wcc.framework.util.WeakRunnable;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener2;

import gotube.video.downloader.pro.R;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private UpdateManager updateChecker;

	/**
	 * Together these track repeated back presses within a 3-second window; see handleBackPress.
	 */
	private long lastBackPressTime;
	private int backPressCount;

	/**
	 * Kept so onBackPressed can ask the sites tab to leave delete mode.
	 */
	private VideoSitesFragment videoSiteFragment;

	/**
	 * Its visibility doubles as the flag for whether the first-run tip is showing.
	 */
	private FrameLayout tipOverlay;
	private LinearLayout firstTipLayout;
	private ImageView arrowImage;
	private TextView homeText;
	private TextView mainTipText;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ClickToolbar toolbar;
	private TabPagerAdapter pagerAdapter;
	private DrawerLayout drawerLayout;
	private TextView downloadCountView;

	/**
	 * Stays null until the first page change; see onPageSelected.
	 */
	private BaseTabFragment currentFragment;

	/**
	 * Every view bound here routes to this activity's onClick, so each id needs a case there.
	 */
	private void bindMenuClicks(View root) {
		// setting
		root.findViewById(R.id.setting).setOnClickListener(this);
		// share
		root.findViewById(R.id.share).setOnClickListener(this);
		// rate
		root.findViewById(R.id.rate).setOnClickListener(this);
		// file
		root.findViewById(R.id.file).setOnClickListener(this);
		// admob
		root.findViewById(R.id.admob).setOnClickListener(this);
	}

	/** 监听下载数量变化 */
	private NotificationListener2<Integer> downloadCountListener = new NotificationListener2<Integer>() {

		// Only events whose type is exactly "DownloadCountHelper" update the badge, the same
		// string used to register and unregister.
		private boolean isDownloadCountEvent(String type) {
			return TextUtils.equals("DownloadCountHelper", type);
		}

		@Override
		public void onNotification(String type, Integer count) {
			if (isDownloadCountEvent(type)) {
				showDownloadCount(count);
			}
		}
	};

	/**
	 * A count of 0 hides the badge, and any other count is shown as its number.
	 */
	private void showDownloadCount(Integer count) {
		downloadCountView.setText(String.valueOf(count));
		downloadCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call below.
		setContentView(R.layout.activity_vsh_main);

		setupStatusBar();

		toolbar = (ClickToolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		// Sets the toggle's icon to match the drawer's current open or closed state.
		drawerToggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		View headView = navigationView.getHeaderView(0);
		bindMenuClicks(headView);
		// Set after the toggle is created, so this replaces the toggle's own toolbar click. A tap
		// logs an event and always opens the drawer rather than toggling it.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.track("click_home", new Bundle());
				drawerLayout.openDrawer(Gravity.START);
			}
		});

		// findViews must run first because setupPager uses viewPager and tabStrip, and the count
		// listener writes to downloadCountView.
		findViews();
		setupPager();

		NotificationCenter.getInstance().register("DownloadCountHelper", downloadCountListener);

		// fcm
		handleFcmIntent();

		updateChecker = new UpdateManager(this);
		updateChecker.checkUpdate();
	}

	/**
	 * Tries marketUri restricted to pkg when both are non-empty and an activity resolves it.
	 * Otherwise it opens backupUri in any handler, or shows a toast if none exists. If the market
	 * attempt fails and backupUri is empty, nothing happens.
	 */
	private void openAppOrBrowser(String pkg, String marketUri, String backupUri) {
		PackageManager pm = getPackageManager();
		boolean openApp = false;
		// check if google play exists
		if (!TextUtils.isEmpty(marketUri) && !TextUtils.isEmpty(pkg)) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(marketUri));
			marketIntent.setPackage(pkg);
			ComponentName info = marketIntent.resolveActivity(pm);
			if (info != null) {
				startActivity(marketIntent);
				openApp = true;
			}
		}
		if (!openApp && !TextUtils.isEmpty(backupUri)) {
			Intent backupIntent = new Intent(Intent.ACTION_VIEW);
			backupIntent.setData(Uri.parse(backupUri));
			ComponentName info = backupIntent.resolveActivity(pm);
			if (info != null) {
				startActivity(backupIntent);
			} else {
				ToastHelper.show(MainActivity.this, R.string.no_browser, false);
			}
		}
	}

	/**
	 * Acts only when the extras contain "version", and shows the dialog only when the installed
	 * version code is lower. For example, installed 12 with a pushed 13 shows it, and a pushed 12
	 * does nothing. Any intent without that key, including a normal launch, logs the error.
	 */
	private void handleFcmIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("version")) {
			FcmEventLogger.logUpdateEvent();

			final String pkg = bundle.getString("package");
			final String marketUri = bundle.getString("market_url");
			final String backupUri = bundle.getString("browser_url");
			final int version = bundle.getInt("version", 0);

			int currentVersionCode = AppUtils.getVersionCode(getApplicationContext());
			boolean needUpdate = currentVersionCode < version;

			if (needUpdate) {
				DialogHelper.showDialog(this, R.string.tip_update_title, R.string.tip_update_confirm, R.string.update_now, R.string.update_later, R.style.DialogTitleTheme, new UpdateDialogListener(this, new WeakRunnable<Activity>(this) {
					@Override
					protected void onRun(Activity activity) {
						openAppOrBrowser(pkg, marketUri, backupUri);
					}
				}));
			}
		} else {
			Logger.error("MainActivity", "fcm message lost params version");
		}
	}

	/**
	 * Logs every button press, but only the positive button runs the callback, posted 100 ms later
	 * on the activity's handler.
	 */
	private static class UpdateDialogListener implements DialogInterface.OnClickListener {

		final Activity activity;
		final Runnable callback;

		UpdateDialogListener(Activity activity, Runnable callback) {
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			FcmEventLogger.logUpdateItemEvent(which);
			if (which == DialogInterface.BUTTON_POSITIVE) {
				HandlerHelper.getHandler(activity).postDelayed(callback, 100);
			}
		}
	}

	private void findViews() {
		tipOverlay = (FrameLayout) findViewById(R.id.frame_layout);
		firstTipLayout = (LinearLayout) findViewById(R.id.layout_first_tip);
		arrowImage = (ImageView) findViewById(R.id.img_arrow);
		homeText = (TextView) findViewById(R.id.home_txt);
		mainTipText = (TextView) findViewById(R.id.main_tip_text);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		findViewById(R.id.search_text).setOnClickListener(this);
		View downloadView = findViewById(R.id.download_manager);
		downloadCountView = (TextView) findViewById(R.id.download_count);
		downloadView.setOnClickListener(this);

		// The initial badge comes from DownloadCounter; later changes arrive through
		// downloadCountListener.
		showDownloadCount(DownloadCounter.getInstance().getDownloadCount());
		// The first-run tip shows until back closes it once.
		if (!PreferenceUtils.getBoolean(this, "main_first_coming", false)) {
			tipOverlay.setVisibility(View.VISIBLE);
		}
	}

	private void setupStatusBar() {
		// setStatusBarColor exists from API 21, and the flag is needed for the window to paint the
		// status bar background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.primary_dark_yellow));
		}
	}

	private boolean isBackPressRecent() {
		return System.currentTimeMillis() - lastBackPressTime < 3000;
	}

	/**
	 * First press at t=0 sets the count to 1 and shows a toast, and a second press at t=2000 makes
	 * the count 2 and exits. If that second press comes at t=4000 instead, the count resets to 1
	 * and the toast shows again. The time is updated on every press, so the window runs from the
	 * last press.
	 */
	private void handleBackPress() {
		if (!isBackPressRecent()) {
			backPressCount = 1;
		} else {
			backPressCount++;
		}
		lastBackPressTime = System.currentTimeMillis();
		if (backPressCount == 1) {
			ToastHelper.show(this, R.string.press_again_exit, false);
		} else {
			AppExit.exit();
		}
	}

	private void hideFirstTip() {
		firstTipLayout.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
		tipOverlay.setVisibility(View.GONE);
	}

	/**
	 * Order matters. First close an open drawer, then let the video-site tab leave delete mode,
	 * then dismiss the first-run tip. Only after all of these does the exit sequence start. A
	 * visible tipOverlay means the tip is showing.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
			return;
		}
		// A true return from exitDeleteMode consumes the press, which is why this branch is empty.
		if (null != videoSiteFragment && videoSiteFragment.exitDeleteMode()) {

		} else {
			if (View.GONE == tipOverlay.getVisibility()) {
				handleBackPress();
			} else {
				// Persisted before hiding so findViews keeps the overlay hidden on later launches.
				PreferenceUtils.putBoolean(this, "main_first_coming", true);
				hideFirstTip();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The admob case and any unmatched id leave this empty, and track is still called with the
		// empty name.
		String eventName = "";
		switch (view.getId()) {
			case R.id.admob:
				startActivity(new Intent(this, AdMobActivity.class));
				break;
			case R.id.search_text:
				eventName = "click_main_search";
				SearchLauncher.launch(this);
				break;
			// The download_manager and file cases open the same screen and differ only in the
			// logged event.
			case R.id.download_manager:
				eventName = "click_manager";
				startActivity(new Intent(this, DownloadActivity.class));
				break;
			case R.id.setting:
				eventName = "click_slide_setting";
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.share:
				eventName = "click_share_app";
				ShareLogger.logShare(ShareType.app.toString());

				ShareParams params = new ShareParams();
				params.shareType = ShareType.app;
				// show popup menu
				SharePopup.showShareMenu(this, view, params);
				break;
			case R.id.rate:
				eventName = "click_rate";
				// send to google play
				String packageName = getPackageName();
				// The market scheme is tried through the Play Store package first, and the web
				// page serves as the fallback.
				String uri = "market://details?id=" + packageName;
				String backupUri = "https://play.google.com/store/apps/details?id=" + packageName;
				openAppOrBrowser("com.android.vending", uri, backupUri);
				break;
			case R.id.file:
				eventName = "click_slide_file";
				startActivity(new Intent(this, DownloadActivity.class));
				break;
			default:
				;
		}
		EventTracker.track(eventName, new Bundle());
	}

	private void setupPager() {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		videoSiteFragment = new VideoSitesFragment();
		PopularTabFragment popularFragment = new PopularTabFragment();
		Resources res = getResources();
		pagerAdapter.addFragment(videoSiteFragment, res.getString(R.string.video_site));
		pagerAdapter.addFragment(popularFragment, res.getString(R.string.popular));
		pagerAdapter.addFragment(new MusicFragment(), res.getString(R.string.text_music));
		pagerAdapter.addFragment(new ComedyFragment(), res.getString(R.string.text_comedy));
		// Keeping all four pages offscreen means none is destroyed and recreated while swiping.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setShouldExpand(true);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Calls onTabUnselected on the previously current tab, treating tab 0 as the previous
			// one before the first change. It then records the new tab and calls onTabSelected on it.
			@Override
			public void onPageSelected(int position) {
				if (pagerAdapter.getItem(position) != null) {
					// The cast requires every page added above to extend BaseTabFragment.
					BaseTabFragment newTab = (BaseTabFragment) pagerAdapter.getItem(position);
					if (currentFragment != null) {
						currentFragment.onTabUnselected();
					} else {
						BaseTabFragment defaultTab = (BaseTabFragment) pagerAdapter.getItem(0);
						defaultTab.onTabUnselected();
					}
					currentFragment = newTab;
					newTab.onTabSelected();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		toolbar.release();
		// Matches the register call in onCreate so the listener stops touching this activity's
		// views.
		NotificationCenter.getInstance().unregister("DownloadCountHelper", downloadCountListener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so handleFcmIntent reads the new extras through getIntent.
		setIntent(intent);
		handleFcmIntent();
	}
}
