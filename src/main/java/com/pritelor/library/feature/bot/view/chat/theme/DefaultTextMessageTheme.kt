/*
 * Provides text colors, style and size for plain text messages on top of a passed
 * ChatMessageTheme. Corner radius, opacities, bubble color, padding and drawable all come from
 * that theme by delegation.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme

/**
 * Provides a default theme for text messages using the [ChatMessageTheme] as the backing.
 */
class DefaultTextMessageTheme(
        private val chatMessageTheme: ChatMessageTheme,
        private val context: Context
) : TextMessageTheme, ChatMessageTheme by chatMessageTheme {

    override val textColor: Int
        get() = Theme.getColor(context, R.color.textColor)

    override val linkColor: Int
        get() = Theme.getColor(context, R.color.textLinkColor)

    /**
     * Each read calls Theme again, so the values are not cached.
     */
    override val textStyle: Int
        get() = Theme.getIntFromResource("chat_bubble_textStyle", R.integer.textStyle)

    override val textSize: Float
        get() = Theme.getDimensionFallback("chat_bubble_textSize", R.dimen.textSize)
}
