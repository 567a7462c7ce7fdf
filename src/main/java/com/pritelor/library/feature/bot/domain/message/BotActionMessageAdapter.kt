/*
 * Turns a bot message that carries an intent into action content from a data provider chosen by
 * the registry. adapt decides which messages qualify, and fetchActionMessages looks up the
 * provider and converts its data into an action message. It falls back to plain text messages when
 * the data is empty or fails.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asActionBotMessage
import com.pritelor.library.feature.bot.data.createSimpleMessage
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import java.util.Calendar

class BotActionMessageAdapter constructor(private val registry: MessageDataProviderRegistry, private val calendar: Calendar = Calendar.getInstance()) {

    private fun fetchActionMessages(botMessage: BotMessage): Flowable<BotMessage> {

        // Result per case: the action form of each data item; the provider's fallbackMessage as a
        // simple message when the data is empty; provider.message when the data errors; the
        // untouched input when the registry finds no provider.
        return registry.getActionDataProvider(botMessage)
                .flatMap { provider ->
                    provider.provideData(botMessage)
                            .map { botMessage.asActionBotMessage(it) }
                            .switchIfEmpty(botMessage.createSimpleMessage(calendar, provider.fallbackMessage))
                            .onErrorResumeNext(botMessage.createSimpleMessage(calendar, provider.message))
                }
                .defaultIfEmpty(botMessage)
                .toFlowable()
    }

    fun adapt(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        // Compound messages and messages without an intent are passed through unchanged
        return if (message.type != "compound" && !message.intent.isNullOrEmpty()) {
            fetchActionMessages(message)
        } else Flowable.just(message)
    }
}
