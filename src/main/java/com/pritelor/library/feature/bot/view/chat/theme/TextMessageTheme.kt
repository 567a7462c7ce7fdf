package com.pritelor.library.feature.bot.view.chat.theme

/**
 * Defines the theme for a text message
 */
interface TextMessageTheme : ChatMessageTheme {

    /**
     * Returns the color to use for the text.
     */
    val textColor: Int

    /**
     * Returns the color to use for links.
     */
    val linkColor: Int

    /**
     * Returns the style to use for the text.
     */
    val textStyle: Int

    /**
     * Returns the text size to use for the text. Returns the text size in *raw pixels*.
     */
    val textSize: Float
}
