package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotApiServiceResponse
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage
import com.pritelor.library.feature.bot.domain.message.ActionBotMessage
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.domain.message.SimpleBotMessage

/**
 * Simple implementation of a UseCase suitable for handling both SimpleBotMessage as well as CompoundBotMessage responses.
 */
class DefaultBotUpdateResponseUseCase : BotUpdateResponseUseCase {

    /**
     * Copies every shared field unchanged except messageStatus, which takes the supplied status.
     */
    private fun toSimpleMessage(message: DomainBotMessage<*>, status: String): SimpleBotMessage {
        return SimpleBotMessage(
            guid = message.guid,
            type = message.type,
            messageStatus = status,
            intent = message.intent,
            receivedTimestamp = message.receivedTimestamp,
            sentTimestamp = message.sentTimestamp,
            recipientGuid = message.recipientGuid,
            senderGuid = message.senderGuid,
            text = message.text,
            conversationId = message.conversationId,
            context = message.context,
            additionalContent = message.additionalContent
        )
    }

    /**
     * A null or false response status both give "failed"; only true gives "success". Compound and
     * action messages keep their own type through copy. Any other message is rebuilt as a
     * SimpleBotMessage, so fields that exist only on its own subtype are dropped.
     */
    override fun applyBotApiResponse(message: DomainBotMessage<*>, response: BotApiServiceResponse): DomainBotMessage<*> {
        // at this point we assume that only the message status will be updated in a compound message
        val status = if (response.status == true) "success" else "failed"

        // copy will make sure we maintain any additional data fields stored in derived message types
        return when (message) {
            is CompoundBotMessage -> message.copy(messageStatus = status)
            is ActionBotMessage -> message.copy(messageStatus = status)
            else -> toSimpleMessage(message, status)
        }
    }
}
