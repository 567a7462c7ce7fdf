/*
 * Turns a successful BotApiServiceResponse into one BotMessage from the bot to the user, or into
 * nothing. The sender is BotUtil.botId(bot.id) and the recipient is userId. Both timestamps take
 * the response's timestamp, and the other fields are copied from the response. The class and
 * method are open, so subclasses can replace this mapping.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import io.reactivex.Single

open class BotResponseTransformer {
    open fun transform(userId: String, bot: Bot, response: BotApiServiceResponse): Flowable<BotMessage> {
        // Both checks must pass; a false status, or a null or empty text, gives an empty stream
        // rather than an error.
        return if (response.status && !response.text.isNullOrEmpty()) {
            Single.create<BotMessage> {emitter ->
                // The reply's text is part of the key, so two replies parsed in the same millisecond
                // do not share the unique guid.
                val guid = BotUtil.hashMessageKey(BotUtil.botId(bot.id) + response.text, userId, response.timestamp)
                emitter.onSuccess(
                    BotMessage(
                        guid = guid,
                        requestStatus = "success",
                        type = response.type,
                        intent = response.intent,
                        receivedTimestamp = response.timestamp,
                        sentTimestamp = response.timestamp,
                        recipientGuid = userId,
                        senderGuid = BotUtil.botId(bot.id),
                        text = response.text,
                        data = response.data,
                        conversationId = response.conversationId,
                        context = response.context,
                        additionalContent = response.additionalContent
                    )
                )
            }.toFlowable()
        } else {
            Flowable.empty()
        }
    }
}
