package com.pritelor.library.feature.bot.view.chat.theme

import android.graphics.drawable.Drawable

/**
 * Defines the theme for an action message. Action messages extend the text message theming.
 */
interface ActionMessageTheme : TextMessageTheme {

    /**
     * Returns the background for the message.
     */
    val background: Drawable

    /**
     * Returns the padding to use at the start of the drawable.
     */
    val paddingStart: Float

    /**
     * Returns the padding to use at the end of the drawable.
     */
    val paddingEnd: Float
}
