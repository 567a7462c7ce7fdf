/*
 * Wraps a message in a one-item Flowable through SimpleMessageOnSubscribe, so the conversion to a
 * simple message happens only when the stream is subscribed.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import io.reactivex.Single

class BotSimpleMessageAdapter {

    fun adapt(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        return Single.create(SimpleMessageOnSubscribe(message)).toFlowable()
    }
}
