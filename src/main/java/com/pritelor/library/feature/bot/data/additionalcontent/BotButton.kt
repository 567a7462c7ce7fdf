/*
 * A single button, identified only by its display text.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

data class BotButton(
  val text: String
)
