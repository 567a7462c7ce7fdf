/*
 * A CheckBox that applies the font from CustomFont in both constructors, except in layout-editor
 * preview where isInEditMode() is true.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.selbero.azimov.util.CustomFont;

public class AzimovCheckBox extends AppCompatCheckBox {

    public AzimovCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyCustomFont(context);
    }

    public AzimovCheckBox(Context context) {
        super(context);
        applyCustomFont(context);
    }

    /**
     * Called from every constructor. The edit-mode check keeps the font lookup out of the layout
     * preview.
     */
    private void applyCustomFont(Context context) {
        if (!isInEditMode()) {
            CustomFont customFont = CustomFont.getInstance(context);
            customFont.applyToView(this);
        }
    }
}
