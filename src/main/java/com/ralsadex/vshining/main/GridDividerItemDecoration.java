/*
 * Draws the theme's list divider below and to the right of every visible RecyclerView child, which
 * forms a grid of lines. onDraw paints both directions on each pass. getItemOffsets reserves the
 * divider's intrinsic width on each item's right and its height at the bottom, so the painted
 * lines fall into those gaps.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] THEME_ATTRS = new int[] {android.R.attr.listDivider};
    private Drawable divider;

    public GridDividerItemDecoration(Context context) {
        // Reads android.R.attr.listDivider from the context's theme. The TypedArray is recycled at
        // once because only the drawable is kept.
        final TypedArray ta = context.obtainStyledAttributes(THEME_ATTRS);
        divider = ta.getDrawable(0);
        ta.recycle();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The bar spans the child's margins and reaches one divider width further right, so it
            // also fills the corner where the vertical line meets it. For a 2 by 2 divider and a
            // child spanning 0 to 100 across with bottom 50 and no margins, the bounds are
            // 0,50,102,52.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            // For the same child, the vertical bar runs from 100 to 102 across, over the child's
            // full height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

}
