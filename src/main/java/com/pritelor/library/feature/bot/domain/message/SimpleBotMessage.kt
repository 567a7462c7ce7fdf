/*
 * Holds one bot message as an immutable DomainBotMessage with String as its type argument. The
 * data class gives it equality and copy over all twelve fields, and five of them may be null.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import java.util.Date

data class SimpleBotMessage(
    override val guid: String,
    override val type: String,
    override val messageStatus: String,
    override val intent: String?,
    override val receivedTimestamp: Date,
    override val sentTimestamp: Date,
    override val recipientGuid: String,
    override val senderGuid: String,
    override val text: String?,
    override val conversationId: String?,
    override val context: String?,
    override val additionalContent: List<AdditionalContent>?) : DomainBotMessage<String>
