/*
 * Arranges children in wrapping rows: onMeasure measures every child and runs flow without placing
 * anything to get the size, then onLayout runs the same flow with the real width and places each
 * child. Both passes share one routine, so measured size and placement agree whenever the width is
 * the same. Layout params are forced to MarginLayoutParams, which flow casts to.
 */
package com.hx100.fishing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child no longer fits
 * (tags, hot cities). Children's margins are kept.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Passing 0 as the used space lets each child measure against the whole available
			// width; rows are decided afterwards by flow.
			measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
		// An unspecified width means no limit, so everything goes on one row; otherwise padding is
		// taken off, e.g. a 400 px spec with 16 px padding on each side leaves 368.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int[] size = flow(maxWidth, false);
		setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Puts the measured children into rows no wider than maxWidth, placing them when layout is true.
	 *
	 * @return the widest row and the total height
	 */
	private int[] flow(int maxWidth, boolean layout) {
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// With maxWidth 300 and children 120 px wide, the third starts at x 240 and would end
			// at 360, so it moves to a new row. The x > 0 test puts a child wider than maxWidth
			// alone on a row instead of opening an empty row first.
			if (x > 0 && x + w > maxWidth) {// 换行
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x + lp.leftMargin, top = getPaddingTop() + y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
			widest = Math.max(widest, x);
		}
		return new int[]{widest, y + rowHeight};
	}

	/**
	 * Returning false for plain LayoutParams makes addView convert them through
	 * generateLayoutParams(p), so the cast in flow does not fail.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
