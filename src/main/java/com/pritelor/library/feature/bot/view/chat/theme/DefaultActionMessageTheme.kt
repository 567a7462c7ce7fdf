/*
 * Builds action-message styling by layering action text colors, text style, text size, corner
 * radius, background and start and end padding over a passed ChatMessageTheme. The remaining
 * ChatMessageTheme members (opacities, bubble color, content padding, bubble drawable) are
 * forwarded to that theme by Kotlin delegation. Every getter calls Theme or Resources again on
 * each read, so nothing is cached.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

/**
 * Provides the default theme for action messages.
 */
class DefaultActionMessageTheme(chatMessageTheme: ChatMessageTheme, private val context: Context, private val resources: Resources = context.resources) : ActionMessageTheme, ChatMessageTheme by chatMessageTheme {

    override val textColor: Int
        get() = Theme.getColor(context, R.color.actionTextColor)

    override val linkColor: Int
        get() = Theme.getColor(context, R.color.actionLinkColor)

    override val textStyle: Int
        get() = Theme.getIntFromResource("chat_bubble_actionable_textStyle", R.integer.actionTextStyle)

    override val textSize: Float
        get() = Theme.getDimensionFallback("chat_bubble_actionable_textSize", R.dimen.actionTextSize)

    override val cornerRadius: Float
        get() = Util.dpToPx(Theme.getIntFromResource("chat_bubble_corner_radius", R.integer.bubbleCornerRadius)).toFloat()

    /**
     * A new drawable is built on every read, and its tint is linkColor, so the action background
     * follows the action link color rather than bubbleColor.
     */
    override val background: Drawable
        get() {
            val builder = Theme.DrawableBuilder.forResource(R.drawable.bubbleBackground)
            builder.setTint(linkColor)
            return builder.build()
        }

    /**
     * Resources.getDimension returns a float pixel value; resources defaults to context.resources
     * but can be passed in.
     */
    override val paddingStart: Float
        get() = resources.getDimension(R.dimen.actionPaddingStart)

    override val paddingEnd: Float
        get() = resources.getDimension(R.dimen.actionPaddingEnd)
}
