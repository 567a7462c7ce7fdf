/*
 * A Button that applies the app-wide font from CustomFont in every constructor, except in
 * layout-editor preview where isInEditMode() is true.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selbero.azimov.util.CustomFont;

public class AzimovButton extends AppCompatButton {

    public AzimovButton(Context context, AttributeSet attr) {
        super(context, attr);
        applyCustomFont(context);
    }

    public AzimovButton(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public AzimovButton(Context context, Typeface tf) {
        super(context);
        // The given Typeface is set before applyCustomFont runs, so any typeface that
        // CustomFont.applyToView sets replaces it.
        setTypeface(tf);
        applyCustomFont(context);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        if (!isInEditMode()) {
            CustomFont customFont = CustomFont.getInstance(context);
            customFont.applyToView(this);
        }
    }
}
