/*
 * Supplies the base bubble styling that the other default themes receive and delegate to. Corner
 * radius, opacities and color are read on each access, content padding is fixed, and the bubble
 * drawable comes from styled attributes.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.graphics.drawable.Drawable

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

/**
 * Provides the default theme
 */
class DefaultChatMessageTheme(private val context: Context) : ChatMessageTheme {

    /**
     * Computed once at construction, so contentPadding returns the same value for the life of the
     * object.
     */
    private val padding = Util.dpToPx(16)

    override val cornerRadius: Float
        get() = Util.dpToPx(Theme.getIntFromResource("chat_bubble_corner_radius", R.integer.bubbleCornerRadius)).toFloat()

    override val pendingOpacity: Float
        get() = Theme.getFloatOrResource("chat_bubble_pending_opacity", R.dimen.bubblePendingOpacity)

    override val errorOpacity: Float
        get() = Theme.getFloatOrResource("chat_bubble_error_opacity", R.dimen.bubbleErrorOpacity)

    override val bubbleColor: Int
        get() = Theme.getColor(context, R.color.bubbleColor)

    override val contentPadding: Int
        get() = padding

    /**
     * Reads from the context argument, not the field, so the caller's theme decides the result; it
     * returns null when bubbleBackground is unset.
     */
    override fun getBubbleDrawable(context: Context): Drawable? {
        var drawable: Drawable? = null
        val a = context.obtainStyledAttributes(intArrayOf(R.attr.bubbleBackground))

        if (a.hasValue(0)) {
            drawable = a.getDrawable(0)
        }
        // The TypedArray is recycled only after index 0 has been read.
        a.recycle()

        return drawable
    }
}
