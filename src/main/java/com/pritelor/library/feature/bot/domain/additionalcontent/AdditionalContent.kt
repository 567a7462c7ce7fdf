package com.pritelor.library.feature.bot.domain.additionalcontent

/**
 * An interface representing additional content that can be included in a bot message.
 */
interface AdditionalContent
