/*
 * Supplies colours, drawables and counts for styling the feature, each read from the Context
 * passed to the call; the class keeps no state, so one instance can serve any context.
 */
package com.pritelor.multievent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;

public class MEGTheme {

    public Drawable getActionBarBackground(Context context) {
        // Looks the drawable up by name; when none is found it falls back to a plain ColorDrawable
        // of the same colour getActionBarColor returns, so callers always get a drawable.
        Drawable drawable = Reflect.getDrawable(context, "actionbar_me_bg");
        if (drawable == null) {
            int color = ContextCompat.getColor(context, R.color.h);
            drawable = new ColorDrawable(color);
        }

        return drawable;
    }

    public int getActionBarColor(Context context) {
        return ContextCompat.getColor(context, R.color.h);
    }

    public Drawable getMultiEventIcon(Context context) {
        // Has no fallback, so whatever the named lookup returns, including null when nothing is
        // found, reaches the caller.
        return Reflect.getDrawable(context, "multievent_icon");
    }

    public int getGridColumnCount(Context context) {
        // Comes from an integer resource, so the count can differ by screen configuration.
        return context.getResources().getInteger(R.integer.z);
    }

    public int getAccentColor(Context context) {
        return ContextCompat.getColor(context, R.color.u0);
    }

    public int getHighlightColor(Context context) {
        return ContextCompat.getColor(context, R.color.v0);
    }

    public Drawable getPlaceholderDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.R0);
    }

    public int getTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.x0);
    }

    public int getDividerColor(Context context) {
        return ContextCompat.getColor(context, R.color.w0);
    }

    public int getMaxItemsPerRow(Context context) {
        return context.getResources().getInteger(R.integer.A);
    }
}
