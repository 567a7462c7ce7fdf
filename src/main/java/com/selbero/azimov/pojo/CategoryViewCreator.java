/*
 * Builds each tab of a category strip as a centred single-line text of the page title; when the
 * adapter also gives category colours, the tab gets a rounded chip of that colour and white or
 * black text chosen by isDark.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.interfaces.CategoryColor;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.CustomViewTabStrip;

/**
 * Makes the tabs of a category strip: the category name on a rounded chip of the category's
 * colour (when the adapter gives colours), with a text colour readable on it.
 */
public class CategoryViewCreator implements CustomViewTabStrip.ViewCreator {

    @Override
    public View createTabView(Context context, PagerAdapter adapter, int position) {
        TextView tab = new AzimovTextView(context);
        CharSequence title = adapter.getPageTitle(position);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // 12dp in pixels, reused as the horizontal padding, half of it vertically, and as the
        // chip's corner radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        tab.setPadding(padding, padding / 2, padding, padding / 2);

        if (adapter instanceof CategoryColor) {
            int color = ((CategoryColor) adapter).getCategoryColor(position);
            GradientDrawable chip = new GradientDrawable();
            chip.setCornerRadius(padding);
            chip.setColor(color);
            tab.setBackground(chip);
            tab.setTextColor(isDark(color) ? Color.WHITE : Color.BLACK);
        }
        return tab;
    }

    private static boolean isDark(int color) {
        // Weighted brightness from 0 to 1, e.g. opaque pure red gives 0.299, so it is dark and
        // gets white text.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // A colour with alpha at or below 0x80 never counts as dark, so it gets black text.
        return Color.alpha(color) > 0x80 && luminance < 0.5;
    }
}
