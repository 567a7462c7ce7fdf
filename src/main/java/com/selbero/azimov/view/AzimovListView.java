/*
 * A ListView that can be told to stop intercepting touch events, and that reports every scroll
 * change to a single listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AzimovListView extends ListView {

	public interface OnScrollChangedListener {
		void onScrolled();
	}

	private boolean scrollEnabled = true;
	private OnScrollChangedListener scrollListener;

	public AzimovListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false keeps the list from taking over a gesture that a child is handling.
		// Touches that no child consumes still reach the list itself.
		if (!scrollEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener gets no offsets, so it has to read the scroll position itself.
		if (scrollListener != null) {
			scrollListener.onScrolled();
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollListener = listener;
	}

	public void setScrollEnabled(boolean enabled) {
		this.scrollEnabled = enabled;
	}
}
