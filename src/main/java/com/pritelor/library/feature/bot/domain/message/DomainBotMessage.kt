/*
 * Read-only properties shared by domain-level bot messages; implementations fix type and add their
 * own payload, whose type is T. The empty companion object lets extension functions be declared on
 * DomainBotMessage itself.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import java.util.Date

interface DomainBotMessage<out T> {

    val guid: String
    val messageStatus: String
    val intent: String?
    val receivedTimestamp: Date
    val sentTimestamp: Date
    val recipientGuid: String
    val senderGuid: String
    val type: String
    val text: String?
    val conversationId: String?
    val context: String?
    val additionalContent: List<AdditionalContent>?

    companion object
}
