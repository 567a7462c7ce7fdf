package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Defines the theme options for any chat message view. This is the *common* theme and
 * we will need to configure other themes using this theme as a basis.
 */
interface ChatMessageTheme {

    /**
     * Returns the corner radius for the bubble in raw pixels.
     */
    val cornerRadius: Float

    /**
     * Returns the pending opacity for the bubble. This is the opacity between 0 - 1f to use when
     * we want to signal the message is pending.
     */
    val pendingOpacity: Float

    /**
     * Returns the error opacity for the bubble. This is the opacity between 0 - 1f to use when
     * we want to signal the message errored.
     */
    val errorOpacity: Float

    /**
     * Returns the background color to use for the chat bubble.
     */
    val bubbleColor: Int

    /**
     * Returns the content padding to use for the chat message in *raw pixels*
     */
    val contentPadding: Int

    /**
     * Returns the [Drawable] to use for bubble backgrounds. This may return null.
     */
    fun getBubbleDrawable(context: Context): Drawable?
}
