/*
 * Builds a section header in code: a bold 14 sp title above a 12 sp subtitle.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header of a group of settings rows: a title and an optional subtitle.
 */
public class SettingsSectionView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;

    public SettingsSectionView(Context context) {
        this(context, null);
    }

    public SettingsSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Padding is 16 dp on the top and sides and half that below.
        setPadding(padding, padding, padding, padding / 2);
        titleView = new AzimovTextView(context);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleView = new AzimovTextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Hidden until setSubtitle gets non-empty text, so a header with only a title leaves no
        // blank line.
        subtitleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty text hides the subtitle again, so a later call can clear it.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
