package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * Represents suggestion buttons content in a bot message.
 *
 * @param buttons the list of buttons that can be used to suggest responses to the user.
 */
data class SuggestionButtonsContent(val buttons: List<AdditionalContentButton>) : AdditionalContent
