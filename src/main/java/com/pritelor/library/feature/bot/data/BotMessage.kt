/*
 * Models one bot conversation message, with fields that match BotMessageTable's columns one to one
 * and in the same order, plus a constructor that copies a message under a new id.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import java.util.Date

data class BotMessage @JvmOverloads constructor(
    val id: Long? = null,
    val guid: String,
    val requestStatus: String,
    val type: String,
    val intent: String?,
    val receivedTimestamp: Date,
    val sentTimestamp: Date,
    val recipientGuid: String,
    val senderGuid: String,
    val text: String?,
    val data: BotMessageData,
    val conversationId: String?,
    val context: String?,
    val additionalContent: List<BotAdditionalContent>?
) {
    /**
     * Equivalent to message.copy(id = id), but the id must be non-null.
     */
    constructor(id: Long, message: BotMessage) : this(
        id = id,
        guid = message.guid,
        requestStatus = message.requestStatus,
        type = message.type,
        intent = message.intent,
        receivedTimestamp = message.receivedTimestamp,
        sentTimestamp = message.sentTimestamp,
        recipientGuid = message.recipientGuid,
        senderGuid = message.senderGuid,
        text = message.text,
        data = message.data,
        conversationId = message.conversationId,
        context = message.context,
        additionalContent = message.additionalContent
    )
}
