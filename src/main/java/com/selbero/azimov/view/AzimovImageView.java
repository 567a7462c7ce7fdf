/*
 * An ImageView whose setImageResource catches OutOfMemoryError, requests a garbage collection and
 * logs the error instead of letting it propagate.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.util.Log;

/**
 * AzimovImageView, catches OutOfMemoryErrors thrown while setting an image
 * resource and logs them.
 * 
 */
public class AzimovImageView extends AppCompatImageView {

	public AzimovImageView(Context context) {
		super(context);
	}

	public AzimovImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageResource(int resId) {
        try {
			super.setImageResource(resId);
		} catch (OutOfMemoryError e) {
			// System.gc() only requests a collection. The error is logged at debug level and not
			// rethrown.
			System.gc();
			Log.debugWithThrowable("AzimovImageView", "OutOfMemoryError", e);
		}
	}

}
