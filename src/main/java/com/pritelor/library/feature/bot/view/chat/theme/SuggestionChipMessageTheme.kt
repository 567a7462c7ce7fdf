package com.pritelor.library.feature.bot.view.chat.theme

/**
 * Defines the theme for suggestion chips.
 */
interface SuggestionChipMessageTheme {

    /**
     * Returns the color to use for the text.
     */
    val textColor: Int

    /**
     * Returns the color to use for the highlight color.
     */
    val highlightColor: Int

    /**
     * Returns the text style to use for text.
     */
    val textStyle: Int

    /**
     * Returns the text size to use for the text in *raw pixels*.
     */
    val textSize: Float

    /**
     * Returns the corner radius to use for the chip in *raw pixels*.
     */
    val cornerRadius: Float

    /**
     * Returns the color to use for the border. This may return 0 if there's no border.
     */
    val borderColor: Int

    /**
     * Returns the width to use for the border in *raw pixels*. This may return 0 for no border.
     */
    val borderWidth: Int

    /**
     * Returns the horizontal padding to use for the suggestion text.
     */
    val paddingHorizontal: Float

    /**
     * Returns the vertical padding for the suggestion chip.
     */
    val paddingVertical: Float
}
