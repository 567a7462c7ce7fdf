package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with Listener for view size changed.
 * 
 */
public class AzimovLinearLayout extends LinearLayout {

	/**
	 * Resize Listener.
	 * 
	 */
	public static interface OnSizeChangedListener {
		/**
		 * Called after every size change, including the first layout.
		 */
		public void onResized();
	}

	/**
	 * Holds only one listener. A new one replaces it, and null stops the calls.
	 */
	private AzimovLinearLayout.OnSizeChangedListener sizeChangedListener;

	public AzimovLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (this.sizeChangedListener != null) {
			this.sizeChangedListener.onResized();	
		}
	}

	/**
	 * Add resize listener to this Linear Layout.
	 * 
	 * @param listener
	 */
	public void setOnSizeChangedListener(
		AzimovLinearLayout.OnSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}
}
