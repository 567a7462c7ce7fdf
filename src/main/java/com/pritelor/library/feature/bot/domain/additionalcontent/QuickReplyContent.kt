package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * Represents quick reply content in a bot message.
 *
 * @param buttons the list of buttons that can be used to quickly reply to the bot message.
 */
data class QuickReplyContent(val buttons: List<AdditionalContentButton>) : AdditionalContent
