/*
 * Supplies chip styling as a standalone SuggestionChipMessageTheme that wraps no ChatMessageTheme,
 * so every value is resolved here. Colors, text style and size come through Theme, border width
 * and corner radius pass through Util.dpToPx, and paddings come from Resources.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.content.res.Resources

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

/**
 * Theme for suggestion chip messages
 */
class DefaultSuggestionChipMessageTheme(
    private val context: Context,
    private val resources: Resources = context.resources
) : SuggestionChipMessageTheme {

    override val textColor: Int
        get() = Theme.getColor(context, R.color.suggestionTextColor)

    override val highlightColor: Int
        get() = Theme.getColor(context, R.color.suggestionHighlightColor)

    override val textStyle: Int
        get() = Theme.getIntFromResource(
                "chat_bubble_suggestion_chip_textStyle", R.integer.suggestionTextStyle
        )

    override val textSize: Float
        get() = Theme.getDimensionFallback(
                "chat_bubble_suggestion_chip_textSize", R.dimen.suggestionTextSize
        )

    /**
     * Uses the same key and resource as the bubble themes, so chips share the bubble corner
     * radius.
     */
    override val cornerRadius: Float
        get() = Util.dpToPx(Theme.getIntFromResource("chat_bubble_corner_radius", R.integer.bubbleCornerRadius)).toFloat()

    override val borderColor: Int
        get() = Theme.getColor(context, R.color.suggestionBorderColor)

    /**
     * Returns an integer; the interface treats 0 as no border, together with borderColor.
     */
    override val borderWidth: Int
        get() = Util.dpToPx(
                Theme.getIntFromResource(
                        "chat_bubble_suggestion_chip_border_width",
                        R.integer.suggestionBorderWidth
                )
        )

    /**
     * getDimension returns a float pixel value; resources defaults to context.resources but can be
     * supplied.
     */
    override val paddingHorizontal: Float
        get() = resources.getDimension(R.dimen.suggestionPaddingHorizontal)

    override val paddingVertical: Float
        get() = resources.getDimension(R.dimen.suggestionPaddingVertical)
}
