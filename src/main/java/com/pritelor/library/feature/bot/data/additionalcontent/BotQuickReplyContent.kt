/*
 * Button attachment tagged "quick_reply"; it starts with no buttons unless some are given.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

class BotQuickReplyContent(
  buttons: List<BotButton> = emptyList()
) : BotButtonAdditionalContent(
  "quick_reply",
  buttons
)
