package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotUtil
import com.pritelor.library.feature.bot.domain.additionalcontent.QuickReplyContent
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.domain.message.SimpleBotMessage

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

import java.util.Calendar

/**
 * A UseCase implementation that evaluates incoming bot messages to determine if
 * suggestion chips are available to the user to support their next response.
 */
class DefaultSuggestionChipUseCase(private val calendar: Calendar = Calendar.getInstance()) : SuggestionChipUseCase {

    /**
     * Read once per instance; every suggestion uses it as the sender and as a guid input.
     */
    private val systemGuid: String = BotUtil.getSystemId()

    /**
     * Only successful messages that this user did not send and that carry non-empty additional
     * content yield suggestions. Each message that passes maps to its own inner Flowable.
     */
    override fun addSuggestions(userGuid: String, message: Flowable<DomainBotMessage<*>>) = message
        .lastElement()
        .filter { it.messageStatus == "success" }
        .filter { it.senderGuid != userGuid }
        .filter { it.additionalContent.isNullOrEmpty() == false }
        .map { buildSuggestions(userGuid, it) }

    private fun buildSuggestions(userGuid: String, message: DomainBotMessage<*>): Flowable<DomainBotMessage<*>> = Flowable
        .defer {
            Flowable
                .create(FlowableOnSubscribe<DomainBotMessage<*>> { emitter ->
                    message.additionalContent
                        ?.filterIsInstance<QuickReplyContent>()
                        ?.flatMap { it.buttons }
                        ?.map {

                            // A Calendar does not advance on its own, so before each button reads
                            // it the calendar is moved to the current time, and at least one
                            // millisecond past the previous suggestion. That time is also part of
                            // the guid.
                            calendar.timeInMillis = maxOf(System.currentTimeMillis(), calendar.timeInMillis + 1)
                            val timestamp = calendar.time

                            SimpleBotMessage(
                                guid = BotUtil.hashMessageKey(systemGuid, userGuid, timestamp),
                                type = "suggestion",
                                messageStatus = "success",
                                intent = null,
                                receivedTimestamp = timestamp,
                                sentTimestamp = message.sentTimestamp,
                                recipientGuid = userGuid, // note: this message is destined for the user, not the bot
                                senderGuid = systemGuid,
                                text = it.text,
                                conversationId = message.conversationId,
                                context = message.context,
                                additionalContent = null
                            )
                        }?.forEach { suggestion ->
                            emitter.onNext(suggestion)
                        }

                    // Also completes when no QuickReplyContent is present, which gives an empty
                    // inner Flowable.
                    emitter.onComplete()
                }, BackpressureStrategy.BUFFER)
        }
}
