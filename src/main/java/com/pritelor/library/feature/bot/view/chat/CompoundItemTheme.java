package com.pritelor.library.feature.bot.view.chat;

/**
 * Colors, sizes and styles of the rich tiles (compound items) shown in the chat.
 */
public interface CompoundItemTheme {

    int getBackgroundColor();

    /**
     * The corner radius of the tile, in pixels.
     */
    float getCornerRadius();

    int getTitleColor();

    float getTitleTextSize();

    /**
     * A {@link android.graphics.Typeface} style.
     */
    int getTitleTextStyle();

    int getSubtitleColor();

    float getSubtitleTextSize();

    /**
     * A {@link android.graphics.Typeface} style.
     */
    int getSubtitleStyle();
}
