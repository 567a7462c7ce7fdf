package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selbero.azimov.util.Util;

/**
 * Keep the height maximized to the given maxHeight
 * This is useful when the children need to scroll
 */
public class MaxHeightScrollView extends ScrollView {

    /** The max height of scroll view */
	private int maxHeight = -1;

    /**
     * Basic constructor
     *
     * @param context the currently used context
     * @param attrs set of attributes
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
		// maxHeight stays -1 until setMaxHeight is called, and onMeasure passes the parent's
		// height spec through. Afterwards the parent's spec is replaced by AT_MOST maxHeight
		// pixels, given in dp to setMaxHeight.
		super(context, attrs);
	}

	/** {@inheritDoc} */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    // Check if a max height has bee set
        int heightAtMost = maxHeight > -1 ?
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                : heightMeasureSpec;

		// Do on measure
		super.onMeasure(widthMeasureSpec, heightAtMost);
	}
	
	/**
	 * Set the max height of a Scroll View
	 * 
	 * @param maxHeight
	 * 			the new value of the maxHeight
	 */
	public void setMaxHeight(int maxHeight){
	    // Convert from DP to PX
	    this.maxHeight = Util.dpToPx(maxHeight);
	}
	
	
}
