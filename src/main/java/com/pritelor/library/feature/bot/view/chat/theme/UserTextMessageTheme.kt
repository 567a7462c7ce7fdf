/*
 * Gives user-sent text messages their own colors, text style and size through user-specific keys
 * and resources. All ChatMessageTheme members are delegated to the passed theme, so user bubbles
 * share its radius, opacities and padding.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme

/**
 * Defines the theme to use for user text messages.
 */
class UserTextMessageTheme(private val chatMessageTheme: ChatMessageTheme, private val context: Context) : TextMessageTheme, ChatMessageTheme by chatMessageTheme {

    override val textColor: Int
        get() = Theme.getColor(context, R.color.userTextColor)

    override val linkColor: Int
        get() = Theme.getColor(context, R.color.userLinkColor)

    override val textStyle: Int
        get() = Theme.getIntFromResource("chat_bubble_user_textStyle", R.integer.userTextStyle)

    override val textSize: Float
        get() = Theme.getDimensionFallback("chat_bubble_user_textSize", R.dimen.userTextSize)
}
