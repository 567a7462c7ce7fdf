/*
 * Holds a bot message whose content is a list of compound results, implementing DomainBotMessage
 * with that list as its payload type.
 */
package com.pritelor.library.feature.bot.domain.compound

import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import java.util.Date

data class CompoundBotMessage(override val guid: String,
                              override val messageStatus: String,
                              override val intent: String?,
                              override val receivedTimestamp: Date,
                              override val sentTimestamp: Date,
                              override val recipientGuid: String,
                              override val senderGuid: String,
                              override val text: String?,
                              val results: List<CompoundBotResult>?,
                              override val conversationId: String?,
                              override val context: String?,
                              override val additionalContent: List<AdditionalContent>?) : DomainBotMessage<List<CompoundBotResult>> {
    /**
     * Declared in the body rather than the constructor, so this fixed tag is left out of equals,
     * hashCode, toString and copy.
     */
    override val type: String = "compound"

    /**
     * Computed once, when the message is built: a null results list becomes an empty list, so
     * callers can iterate without null checks.
     */
    val safeResults: List<CompoundBotResult> = results.orEmpty()
}
