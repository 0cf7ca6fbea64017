/*
 * Builds and shows a full-screen bottom share popup whose share targets are split into pages in a
 * ViewPager, with a row of page dots when there is more than one page. The class keeps its state
 * in static fields: the open PopupWindow, the dot views and the selected page index. showShareMenu
 * closes any open popup, lets ShareItemBuilder produce the items and page count, and passes both
 * to SharePagerAdapter. dismissShareMenu is the shared way to close it, used by the cancel button,
 * by touches on the backdrop and by the pager adapter after a target is picked.
 */
package com.ralsadex.vshining.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.ui.util.DensityUtils;
import com.ralsadex.vshining.share.adapter.SharePagerAdapter;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

public class SharePopup {

  /**
   * The one popup that is tracked; showShareMenu sets it just before showing, and dismissShareMenu
   * clears it, so a second showShareMenu call replaces the first popup.
   */
  private static PopupWindow popupWindow;
  /**
   * Filled by addPageDots and read by the page-change listener, so the listener must only run
   * after the dots exist.
   */
  private static List<View> dotViews;
  private static int currentPage = 0;

  /**
   * The field is set to null only when the popup was showing, and any exception during dismissal
   * is swallowed, so this may be called any number of times.
   */
  public static void dismissShareMenu() {
    try {
      if (popupWindow != null && popupWindow.isShowing()) {
        popupWindow.dismiss();
        popupWindow = null;
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Replaces any earlier dots, adds one 8dp-square dot per page spaced 5dp apart, and resets
   * currentPage to 0 so the selected dot matches page 0.
   */
  public static void addPageDots(Context context, int pageCount, LinearLayout dotGroup) {
    dotViews = new ArrayList<>();
    currentPage = 0;
    dotGroup.removeAllViews();
    int dotSize = DensityUtils.dpToPx(context, 8);
    int margin = DensityUtils.dpToPx(context, 5);

    for (int i = 0; i < pageCount; i++) {
      View dotView = new View(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
      params.leftMargin = margin;
      dotView.setLayoutParams(params);
      dotView.setBackgroundResource(R.drawable.dot_view_selector);

      // A disabled dot marks the current page through the selector drawable, so only the first dot
      // starts disabled.
      if (i == 0) {
        dotView.setEnabled(false);
      }
      dotGroup.addView(dotView);

      dotViews.add(dotView);
    }
  }

  public static void showShareMenu(
      final Context context,
      View parent,
      final ShareParams shareParams) {
    // Closes a popup already on screen so the static field never loses track of a visible window.
    dismissShareMenu();

    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(R.layout.share_popup_view_new, null);
    ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
    LinearLayout dotGroup = (LinearLayout) contentView.findViewById(R.id.dotViews);

    TextView cancelButton = (TextView) contentView.findViewById(R.id.button_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissShareMenu();
      }
    });

    ShareItemBuilder builder = new ShareItemBuilder();
    builder.build(context, shareParams);

    int pageCount = builder.getPageCount();
    if (pageCount > 1) {
      addPageDots(context, pageCount, dotGroup);

      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          int viewCount = dotViews.size();
          // Skips updates when either index has no dot, so a position past the dot list cannot
          // cause an index error.
          if (position >= viewCount || currentPage >= viewCount) {
            return;
          }
          // Disables the new page's dot and re-enables the old one, then records the new page for
          // the next change.
          dotViews.get(position).setEnabled(false);
          dotViews.get(currentPage).setEnabled(true);

          currentPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
    } else {
      // With one page or fewer there is nothing to switch between, so the dot row is removed from
      // the layout.
      dotGroup.setVisibility(View.GONE);
    }

    viewPager.setAdapter(new SharePagerAdapter(
        context, builder.getItems(),
        pageCount));

    // Touches that no child handles land here; lifting the finger closes the popup, and returning
    // true consumes every event that reaches this view.
    contentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
            dismissShareMenu();
        }
        return true;
      }
    });

    PopupWindow popupWindow = new PopupWindow(contentView,
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setAnimationStyle(R.style.PopupAnimation);

    // Stored before showing so that the cancel button, the backdrop touch and a target click can
    // all close this window through dismissShareMenu.
    SharePopup.popupWindow = popupWindow;

    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
  }
}
