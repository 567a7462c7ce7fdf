/*
 * One reply from BotApiService, with a status flag, typed data and a timestamp, plus optional
 * text, intent, conversation, context and extra content.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import java.util.Date

interface BotApiServiceResponse {
    /**
     * BotResponseTransformer drops the reply unless this is true and text is non-empty.
     */
    val status: Boolean
    val data : BotMessageData
    val type: String
    val intent: String?
    val conversationId: String?
    val timestamp: Date
    val text: String?
    val context: String?
    val additionalContent: List<BotAdditionalContent>?
}
