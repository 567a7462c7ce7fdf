/*
 * A RadioButton, with only a context constructor, that applies the CustomFont font unless it is
 * shown in layout-editor preview.
 */
package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.selbero.azimov.util.CustomFont;

public class AzimovRadioButton extends AppCompatRadioButton {


    public AzimovRadioButton(Context context) {
        super(context);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        if (!isInEditMode()) {
            CustomFont customFont = CustomFont.getInstance(context);
            customFont.applyToView(this);
        }
    }

}
