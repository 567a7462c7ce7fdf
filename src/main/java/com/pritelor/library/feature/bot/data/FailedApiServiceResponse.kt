/*
 * A fixed BotApiServiceResponse for a failed call. Status is false and type is "failed". Text,
 * context, conversation id, intent and additional content are null, and data is empty. The
 * timestamp is taken once, when the object is built, not on each read.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import java.util.Date

class FailedApiServiceResponse : BotApiServiceResponse {

  override val context: Nothing?
    get() = null

  override val conversationId: Nothing?
    get() = null

  override val timestamp: Date = Date()

  override val type: String = "failed"

  override val status: Boolean = false

  override val text: Nothing?
    get() = null

  override val data: EmptyBotMessageData = EmptyBotMessageData()

  override val additionalContent: List<BotAdditionalContent>? = null

  override val intent: Nothing? = null
}
