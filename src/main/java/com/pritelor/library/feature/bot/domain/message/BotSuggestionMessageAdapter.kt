/*
 * Expands a bot message into the stream of messages to show, choosing by intent. A suggestion
 * intent yields the simple form of the message followed by recent messages from the store. A
 * fallback intent does the same only every fallbackSuggestionCount-th time per bot, and otherwise
 * passes the message through. Any other intent yields the message followed by one generated
 * message per suggestion button. The per-bot counter lives on this instance, so repeated calls on
 * the same instance change the result.
 */
package com.pritelor.library.feature.bot.domain.message

import androidx.collection.LongSparseArray
import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.Config
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.EmptyBotMessageData
import com.pritelor.library.feature.bot.data.additionalcontent.BotButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotSuggestionAdditionalContent
import com.pritelor.library.feature.bot.data.asSimpleBotMessage
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import java.util.Date
import java.util.UUID

class BotSuggestionMessageAdapter(private var botComponent: BotComponent, private var config: Config = botComponent.config) {

    /**
     * Fallback counts keyed by bot id; a bot without an entry counts as never seen.
     */
    private val messageCounts = LongSparseArray<Int>()

    /**
     * Builds a standalone "suggestion" message with status "success", a fresh random guid and the
     * button's text. The same current Date is passed for both timestamps.
     */
    private fun createSuggestionMessage(button: BotButton, recipientGuid: String, senderGuid: String): BotMessage {

        val sentDate = Date()
        val guid = UUID.randomUUID().toString()

        return BotMessage(
                null,
                guid,
                "success",
                "suggestion",
                null,
                sentDate,
                sentDate,
                recipientGuid,
                senderGuid,
                button.text,
                EmptyBotMessageData(),
                null,
                null,
                null
        )
    }

    /**
     * Emits the original message first, then one suggestion message per button, in content and
     * button order, copying recipient and sender from the original. With null additional content
     * only the original is emitted.
     */
    private fun streamAdditionalSuggestions(message: BotMessage): Flowable<BotMessage> {
        return Flowable.just(message)
                .flatMap { botMessage: BotMessage ->

                    val recipientGuid = botMessage.recipientGuid
                    val senderGuid = botMessage.senderGuid
                    val additionalSuggestions = botMessage.additionalContent?.let { additionalContent ->
                        Flowable.fromIterable(additionalContent)
                        // Keep only suggestion content
                                .filter(IsSuggestionContent)
                                .cast(BotSuggestionAdditionalContent::class.java)
                                // Turn every suggestion button into its own message
                                .flatMap(SuggestionContentButtons)
                                .map { createSuggestionMessage(it, recipientGuid, senderGuid) }
                    } ?: Flowable.empty()


                    additionalSuggestions
                }
                .startWith(message)
    }

    /**
     * concatWith makes the store's recent messages follow the simple form of the message only
     * after it has been emitted.
     */
    private fun fetchSuggestions(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        return Flowable.just(message.asSimpleBotMessage())
                .concatWith(botComponent.botStore.getRecentMessages(message.recipientGuid, bot.id, false))
    }

    /**
     * Increments this bot's count and resets it to 0 when it reaches the limit. Example with
     * fallbackSuggestionCount 3: calls give 1, 2, then 3, which returns true and stores 0. The
     * next call yields 1 again. A limit of 1 or less makes every call true.
     */
    private fun checkLimitReached(bot: Bot): Boolean {

        val currentCount = messageCounts[bot.id]?.inc() ?: 1
        val limitReached = currentCount >= config.fallbackSuggestionCount
        val savedCount = if (limitReached) 0 else currentCount
        messageCounts.put(bot.id, savedCount)
        return limitReached
    }

    private fun adaptWhenLimited(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        return if (checkLimitReached(bot)) {
            fetchSuggestions(message, bot)
        } else Flowable.just(message)
    }

    /**
     * when takes the first match, so if both config intents are equal, the suggestion branch wins.
     */
    fun adapt(message: BotMessage, bot: Bot): Flowable<BotMessage> {

        val suggestionStream = when (message.intent) {

            config.intentSuggestion -> fetchSuggestions(message, bot)
            config.intentFallback -> adaptWhenLimited(message, bot)
            else -> null
        }

        return suggestionStream ?: streamAdditionalSuggestions(message)
    }
}
