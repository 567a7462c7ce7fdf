/*
 * Turns a bot message of type "action" into a compound message, using the data provider that the
 * registry returns for it and wrapping that provider's data with asCompoundMessage. Any other
 * message type, or an action with no provider, is emitted unchanged as a one-item Flowable.
 */
package com.pritelor.library.feature.bot.domain.compound

import android.annotation.SuppressLint
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asCompoundMessage
import com.pritelor.library.feature.bot.data.createSimpleMessage
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import java.util.Calendar

class BotLocalCompoundMessageAdapter(
    private val registry: MessageDataProviderRegistry,
    private val calendar: Calendar = Calendar.getInstance()
) {

    @SuppressLint("CheckResult")
    fun adaptMessage(botMessage: BotMessage, bot: Bot): Flowable<BotMessage> =
        if (botMessage.type == "action") {
            // If provideData fails, a simple message is built from the provider's fallbackMessage.
            // If it completes with no data, a simple message is built from its message text. Both
            // use the shared calendar.
            registry.getDataProvider(botMessage)
                .flatMap { dataProvider ->
                    dataProvider.provideData(botMessage)
                        .map { botMessage.asCompoundMessage(it) }
                        .onErrorResumeNext(botMessage.createSimpleMessage(calendar, dataProvider.fallbackMessage))
                        .switchIfEmpty(botMessage.createSimpleMessage(calendar, dataProvider.message))
                }
                // Without a matching data provider the original message is passed through unchanged
                .toSingle(botMessage)
                .toFlowable()
        } else {
            Flowable.just(botMessage)
        }
}
