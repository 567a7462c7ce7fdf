package com.pritelor.library.feature.bot.view.chat.theme

import android.graphics.drawable.Drawable

/**
 * Defines the theme for a tile item
 */
interface TileMessageTheme : ChatMessageTheme {

    /**
     * Returns the color to use for the tile title
     */
    val titleColor: Int

    /**
     * Returns the color to use for tile actions.
     */
    val actionColor: Int

    /**
     * Returns the text size to use for the tile description.
     */
    val descriptionTextSize: Float

    /**
     * Returns the text style to use for tile actions.
     */
    val actionTextStyle: Int

    /**
     * Returns the height to use for the tile image in *raw pixels*.
     */
    val imageHeight: Int

    /**
     * Returns the color to use for the tile divider.
     */
    val dividerColor: Int

    /**
     * Returns the background to use for the tile.
     */
    val background: Drawable

    /**
     * Returns the text style to use for the tile title.
     */
    val titleTextStyle: Int

    /**
     * Returns the color to use for the tile description.
     */
    val descriptionColor: Int

    /**
     * Returns the text size to use for tile actions.
     */
    val actionTextSize: Float

    /**
     * Returns the text style to use for the tile description.
     */
    val descriptionTextStyle: Int

    /**
     * Returns the text size to use for the tile title.
     */
    val titleTextSize: Float

    /**
     * Returns the color to use for the tile.
     */
    val tileColor: Int

    /**
     * Returns the corner radius to use for the tile. This should be in *raw pixels*.
     */
    val tileCornerRadius: Float
}
