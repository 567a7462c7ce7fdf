/*
 * Image for a tile: its url, its accessibility text, and one of two ScaleType display modes.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

data class BotTileImageContent (
  val url: String,
  val scaleType: ScaleType,
  val accessibilityText: String
) {
  enum class ScaleType {
    CENTER, CROPPED
  }
}
