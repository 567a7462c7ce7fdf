/*
 * Chat rich tile colours, text sizes, text styles and corner radius, read once when constructed
 * and then served by plain getters. Sizes and styles are looked up by a Theme key, with a resource
 * id passed alongside, while colours come from resources through Theme.getColor.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.content.Context;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

/**
 * Theme for chat rich tiles, see {@link CompoundItemTheme}
 */
public class ChatCompoundItemTheme implements CompoundItemTheme {

    private final int titleColor;
    private final float titleTextSize;
    private final int titleTextStyle;

    private final int subtitleTextStyle;
    private final float subtitleTextSize;
    private final int subtitleColor;

    private final int backgroundColor;
    private final int cornerRadius;

    public ChatCompoundItemTheme(Context context) {
        Theme.getString("chat_rich_tile_image_ratio");

        backgroundColor = Theme.getColor(context, R.color.k);

        titleColor = Theme.getColor(context, R.color.m);
        titleTextSize = Theme.getDimensionFallback("chat_rich_tile_title_textSize", R.dimen.m);
        titleTextStyle = Theme.getIntFromResource("chat_rich_tile_title_textStyle", R.integer.i);

        subtitleColor = Theme.getColor(context, R.color.l);
        subtitleTextSize = Theme.getDimensionFallback("chat_rich_tile_subtitle_textSize", R.dimen.l);
        subtitleTextStyle = Theme.getIntFromResource("chat_rich_tile_subtitle_textStyle", R.integer.h);

        // The radius is read as a dp integer, converted to pixels, and stored as an int, so
        // getCornerRadius returns a whole number of pixels as a float.
        cornerRadius = Util.dpToPx(Theme.getIntFromResource("chat_rich_tile_corner_radius", R.integer.g));

    }

    @Override
    public int getSubtitleColor() {
        return subtitleColor;
    }

    @Override
    public int getTitleColor() {
        return titleColor;
    }

    @Override
    public int getSubtitleStyle() {
        return subtitleTextStyle;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public float getTitleTextSize() {
        return titleTextSize;
    }

    @Override
    public int getTitleTextStyle() {
        return titleTextStyle;
    }

    @Override
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public float getSubtitleTextSize() {
        return subtitleTextSize;
    }
}
