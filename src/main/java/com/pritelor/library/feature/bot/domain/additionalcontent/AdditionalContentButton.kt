package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * Represents a button in additional content.
 *
 * @param text the text displayed on the button.
 */
data class AdditionalContentButton(val text: String)
