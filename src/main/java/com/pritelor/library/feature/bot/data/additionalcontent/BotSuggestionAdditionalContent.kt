/*
 * Button attachment tagged "suggestion_buttons"; it starts with no buttons unless some are given.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

class BotSuggestionAdditionalContent(
  buttons: List<BotButton> = emptyList()
) : BotButtonAdditionalContent(
  "suggestion_buttons",
  buttons
)
