/*
 * Title and target uri of a tile's single button.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

data class BotTileButton(
  val title: String,
  val uri: String
)
