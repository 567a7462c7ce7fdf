package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on / off switch with a label.
 */
public class AzimovSwitch extends SwitchCompat {

    public AzimovSwitch(Context context) {
        super(context);
    }

    public AzimovSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
