/*
 * Draws a drawable divider after each visible RecyclerView child, below it in vertical lists and
 * to its right in horizontal ones. getItemOffsets reserves the drawable's intrinsic height or
 * width on that side of every item, and onDraw paints the drawable into the space. Both branch on
 * the same orientation field, which setOrientation limits to the two LinearLayoutManager values.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gotube.video.downloader.pro.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Loaded once in the constructor, and its intrinsic size gives both the reserved space and the
	 * drawn thickness.
	 */
	private Drawable divider;

	/**
	 * divider's orientation.
	 * {@link LinearLayoutManager#VERTICAL}, {@link LinearLayoutManager#HORIZONTAL}
	 */
	private int orientation;

	public DividerItemDecoration(Context context, int orientation) {
		divider = context.getResources().getDrawable(R.drawable.divider_line);
		setOrientation(orientation);
	}

	/**
	 * Spans the parent's width inside its padding. For a child with bottom 200, bottomMargin 8 and
	 * a 2px drawable, the bounds run from top 208 to bottom 210.
	 */
	private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	/**
	 * Mirror of drawVertical. It spans the height inside the padding and starts at the child's
	 * right edge plus its right margin.
	 */
	private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int left = child.getRight() + params.rightMargin;
			int right = left + divider.getIntrinsicWidth();

			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	/**
	 * Set the divider's orientation, it should be one of
	 * {@link LinearLayoutManager#VERTICAL} or {@link LinearLayoutManager#HORIZONTAL}
	 */
	public void setOrientation(int orientation) {
		// Any other value throws, so the else branches in onDraw and getItemOffsets only ever see
		// VERTICAL.
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.HORIZONTAL) {
			drawHorizontal(c, parent, state);
		} else {
			drawVertical(c, parent, state);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.HORIZONTAL) {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		} else {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		}
	}
}
