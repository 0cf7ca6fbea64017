/*
 * Checks the share popup that opens from the navigation drawer header. Fake share targets are
 * registered with the shadow package manager and read back through ShareItemBuilder. The popup
 * then lays those targets out over pager pages, with one dot for each page. Tapping a target
 * starts a chooser that wraps a send intent pinned to that target and carrying the store link. A
 * separate test checks that an empty target list still yields one empty page.
 */
package com.ralsadex.vshining.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.share.adapter.SharePagerAdapter;

import gotube.video.downloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    /**
     * Registers count fake handlers for plain-text ACTION_SEND, named com.chat0, com.chat1 and so
     * on, then builds the items for an app share and returns them. The registrations stay on the
     * package manager, so the popup opened later sees the same targets.
     */
    private static List<ShareParams> targets(Context context, int count) {
        for (int i = 0; i < count; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.chat" + i;
            info.activityInfo.name = "com.chat" + i + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.nonLocalizedLabel = "Chat " + i;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        ShareParams params = new ShareParams();
        params.shareType = ShareType.app;
        ShareItemBuilder builder = new ShareItemBuilder();
        builder.build(context, params);
        return builder.getItems();
    }

    /**
     * Makes the page at that position inside a throwaway parent and casts it to GridView, since
     * every page is a grid of targets.
     */
    private static GridView page(PagerAdapter adapter, int position) {
        return (GridView) adapter.instantiateItem(new FrameLayout(RuntimeEnvironment.getApplication()), position);
    }

    @Test
    public void drawerShareSendsStoreLinkToChosenTarget() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the app itself takes shared text too: six more make seven targets
        List<ShareParams> items = targets(main, 6);
        // Six fake targets plus the app's own entry make 7 targets.
        assertEquals(7, items.size());
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.share).performClick();

        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LinearLayout dots = content.findViewById(R.id.dotViews);
        // Two pages give two dots, and the first dot is disabled while its page is showing.
        assertEquals(2, dots.getChildCount());
        assertFalse(dots.getChildAt(0).isEnabled());
        PagerAdapter adapter = ((ViewPager) content.findViewById(R.id.view_pager)).getAdapter();
        // With 7 targets and only one on the second page, the first page holds six targets.
        assertEquals(2, adapter.getCount());
        GridView second = page(adapter, 1);
        assertEquals(1, second.getAdapter().getCount());

        second.performItemClick(null, 0, 0);
        // The started activity is a chooser, and the real send intent travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The lone item on the second page is the seventh target, at index 6, so the send intent
        // must name that target's component.
        ActivityInfo last = items.get(6).resolveInfo.activityInfo;
        assertEquals(new ComponentName(last.packageName, last.name), send.getComponent());
        // The shared text ends with a newline and the store link for this app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\nhttps://play.google.com/store/apps/details?id=gotube.video.downloader.pro"));
    }

    @Test
    public void noTargetsStillShowOneBlankPage() {
        Context context = RuntimeEnvironment.getApplication();
        SharePagerAdapter empty = new SharePagerAdapter(context, new ArrayList<ShareParams>(), 0);
        // Even with no targets the pager reports one page, and that page's grid is empty.
        assertEquals(1, empty.getCount());
        assertEquals(0, page(empty, 0).getAdapter().getCount());
    }
}
