package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * Represents an image in an additional content tile.
 *
 * @param url the URL of the image.
 * @param scaleType the scaling type of the image.
 * @param accessibilityText the accessibility text for the image.
 */
data class TileImageContent(
  val url: String,
  val scaleType: ScaleType,
  val accessibilityText: String
) {

  /**
   * An enum class representing the various scaling types for the image.
   */
  enum class ScaleType {
    /** Center the image in the drawable area */
    CENTER,
    /** Crop the image to cover the drawable area */
    CROPPED
  }
}
