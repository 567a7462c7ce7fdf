package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * Represents an additional content tile in a bot response.
 *
 * @param title the title of the tile.
 * @param button the button associated with the tile.
 * @param description the optional description of the tile.
 * @param image the optional image of the tile.
 */
data class TileAdditionalContent(
  val title: String,
  val button: TileButton,
  val description: String?,
  val image: TileImageContent?
) : AdditionalContent
