package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * Represents a button in an additional content tile.
 *
 * @param title the title text displayed on the button.
 * @param uri the URI associated with the button's action.
 */
data class TileButton(val title: String, val uri: String)
