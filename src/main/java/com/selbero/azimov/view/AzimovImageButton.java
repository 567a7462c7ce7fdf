/*
 * Has only a context constructor, so it can be created from code but not inflated from XML.
 */
package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

public class AzimovImageButton extends AppCompatImageButton {

    public AzimovImageButton(Context context) {
        super(context);
    }
}
