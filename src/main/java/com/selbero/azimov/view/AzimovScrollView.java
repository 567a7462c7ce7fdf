/*
 * A ScrollView that forwards scroll and size changes to two optional listeners. onChangeListener
 * receives every scroll and size change. scrollViewListener receives scrolls except those that
 * come through this class's scrollTo, and canScroll reports whether the content is taller than the
 * viewport.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

public class AzimovScrollView extends ScrollView {

	public static interface OnChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);

		void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	private OnChangeListener onChangeListener;
	private ScrollViewListener scrollViewListener;
	/**
	 * True outside scrollTo. While it is false, scrollViewListener is skipped.
	 */
	private boolean ignoreScroll = true;

	public interface ScrollViewListener {
		void onScrollChanged(AzimovScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public AzimovScrollView(Context context) {
		super(context);
	}

	@Override
	public int getSolidColor() {
		// Reporting a solid colour makes the fading edges draw in this grey (204, 204, 204).
		return Color.rgb(204, 204, 204);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (this.scrollViewListener != null && ignoreScroll) {
			this.scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		if (this.onChangeListener != null) {
			this.onChangeListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.onChangeListener != null) {
			this.onChangeListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnChangedListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public void setScrollViewListener(
		ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public void scrollTo(int x, int y) {
		// The flag wraps the super call because onScrollChanged runs synchronously inside it, so
		// scrollViewListener does not see this move.
		this.ignoreScroll = false;
		super.scrollTo(x, y);
		this.ignoreScroll = true;
	}

	/**
	 * True only when the first child plus vertical padding is taller than the view. For example,
	 * height 800 with padding 10+10 and a 790 child gives 800 < 810, so it can scroll. With no
	 * child the result is false.
	 */
	public boolean canScroll() {
		boolean canScroll = false;
		View child = getChildAt(0);
		if (child != null) {
			int childHeight = child.getHeight();
			if (getHeight() < childHeight + getPaddingTop()
					+ getPaddingBottom()) {
				canScroll = true;
			}
		}
		return canScroll;

	}
}
