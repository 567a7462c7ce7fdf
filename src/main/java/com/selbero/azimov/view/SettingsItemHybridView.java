package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A settings row that is one choice of a pair (in person / at home): a radio button instead of a
 * switch.
 */
public class SettingsItemHybridView extends SettingsItemView {

    public SettingsItemHybridView(Context context) {
        super(context);
    }

    public SettingsItemHybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CompoundButton createCheckView(Context context) {
        AppCompatRadioButton radio = new AppCompatRadioButton(context);
        return radio;
    }
}
