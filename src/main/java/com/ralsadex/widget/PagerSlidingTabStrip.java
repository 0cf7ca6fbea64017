/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout that the scroll view
 * wraps, and paints a bar under the current tab in onDraw. setViewPager must come first: it
 * records the pager's current item and builds the tabs. While the pager scrolls, its callbacks
 * store a position and a fraction that onDraw reads to slide the bar. A page selection also marks
 * the selected tab and scrolls so that tab is centred. Each callback is then passed on to the
 * delegate listener, if one is set.
 */
package com.ralsadex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Clicking a
 * tab shows its page, and the tab of the page on screen is underlined. The strip registers itself
 * as the pager's page change listener, so other listeners are set through setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Tabs are added in adapter order, so child i is the tab of page i; onDraw, scrollToTab and
     * updateTabStyles all index it that way.
     */
    private final LinearLayout tabsContainer;
    private final Paint underlinePaint = new Paint();
    private final int underlineHeight;
    private final int tabPadding;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private boolean shouldExpand;
    /**
     * The page the underline starts from, as the pager last reported it.
     */
    private int currentPosition;
    /**
     * The fraction from 0 to 1 of the way from currentPosition towards the next page; it is 0 when
     * the pager rests.
     */
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the strip's width, so the weighted tabs of shouldExpand
        // have space to share.
        setFillViewport(true);
        // View groups skip their own onDraw by default; without this the underline would never be
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        underlineHeight = dp(2);
        tabPadding = dp(12);
        TypedValue value = new TypedValue();
        // White is used when the theme defines no colorAccent.
        int color = 0xFFFFFFFF;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            color = value.data;
        }
        underlinePaint.setColor(color);
        underlinePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The pager must already have its adapter, because notifyDataSetChanged reads it at once.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        // Set before the tabs are built, so updateTabStyles selects the tab of the page already on
        // screen.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Only one delegate is kept; it receives each pager callback after the strip has updated
     * itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /**
     * When true, the tabs share the strip's width equally instead of taking the width of their
     * titles.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Tabs that already exist get the new params here; tabs created later get them from
        // tabLayoutParams.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    private void notifyDataSetChanged() {
        // Tabs are rebuilt from nothing, so their count matches adapter.getCount() at this moment;
        // this runs only from setViewPager.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab keeps its own position; changing the pager's item leads to
                // onPageSelected, which moves the underline.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (shouldExpand) {
            // Width 0 with weight 1 divides the space equally: four tabs in a 400px strip get
            // 100px each.
            return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Only the tab of currentPosition is selected, and every other tab is cleared.
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a 100px tab at left 500 in a 300px strip gives a scroll x of 500 -
            // (300 - 100) / 2 = 400, and the scroll view keeps that within its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is null when there are no tabs, for example before setViewPager.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // While scrolling, the underline slides towards the next tab.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            // The bar moves linearly between the two tabs: current 0–100, next 100–250 and offset
            // 0.5 give left 50 and right 175.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        // The bar fills the bottom underlineHeight pixels of the strip.
        canvas.drawRect(left, height - underlineHeight, right, height, underlinePaint);
    }

    private int dp(int value) {
        // Converts dp to pixels for this display: 2dp at density 3.0 is 6px, and the int cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge of the pager; the redraw moves the bar by
            // positionOffset towards the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The offset is cleared so the bar rests fully under the selected tab until the next
            // scroll callback.
            currentPositionOffset = 0f;
            updateTabStyles();
            scrollToTab(position);
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The strip itself ignores the scroll state and only passes it on.
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };
}
