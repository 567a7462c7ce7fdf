/*
 * Supplies tile styling for title, description and action text, the divider, image height, tile
 * color, corner radius and background. All ChatMessageTheme members are forwarded to the passed
 * theme. Colors, text styles and sizes come from Theme on every read.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.graphics.drawable.Drawable

import com.pritelor.library.feature.bot.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

/**
 * Provides the default theme for tile based messages.
 */
class DefaultTileMessageTheme(private val chatMessageTheme: ChatMessageTheme, private val context: Context) : TileMessageTheme, ChatMessageTheme by chatMessageTheme {

    override val titleColor: Int
        get() = Theme.getColor(context, R.color.tileTitleColor)

    override val actionColor: Int
        get() = Theme.getColor(context, R.color.tileActionColor)

    override val descriptionTextSize: Float
        get() = Theme.getDimensionFallback("chat_tile_description_textSize", R.dimen.tileDescriptionTextSize)

    override val actionTextStyle: Int
        get() = Theme.getIntFromResource("chat_tile_action_textStyle", R.integer.tileActionTextStyle)

    /**
     * getDimensionPixelSize gives a rounded whole-pixel size, unlike the float dimensions
     * elsewhere, and it reads context.resources directly.
     */
    override val imageHeight: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.tileImageHeight)

    override val dividerColor: Int
        get() = Theme.getColor(context, R.color.tileDividerColor)

    /**
     * Builds a new drawable on each read from the shared bubble background resource, tinted with
     * tileColor so the fill matches the tile color.
     */
    override val background: Drawable
        get() {
            val builder = Theme.DrawableBuilder.forResource(R.drawable.bubbleBackground)
            builder.setTint(tileColor)
            return builder.build()
        }

    override val titleTextStyle: Int
        get() = Theme.getIntFromResource("chat_tile_title_textStyle", R.integer.tileTitleTextStyle)

    override val descriptionColor: Int
        get() = Theme.getColor(context, R.color.tileDescriptionColor)

    override val actionTextSize: Float
        get() = Theme.getDimensionFallback("chat_tile_action_textSize", R.dimen.tileActionTextSize)

    override val descriptionTextStyle: Int
        get() = Theme.getIntFromResource("chat_tile_description_textStyle", R.integer.tileDescriptionTextStyle)

    override val titleTextSize: Float
        get() = Theme.getDimensionFallback("chat_tile_title_textSize", R.dimen.tileTitleTextSize)

    override val tileColor: Int
        get() = Theme.getColor(context, R.color.tileColor)

    /**
     * Separate from the delegated cornerRadius: tiles use their own key and resource, so tile and
     * bubble rounding can differ.
     */
    override val tileCornerRadius: Float
        get() = Util.dpToPx(Theme.getIntFromResource("chat_tile_corner_radius", R.integer.tileCornerRadius)).toFloat()
}
