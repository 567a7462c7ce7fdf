/*
 * Picks the message a simple adapter emits. Messages typed action, compound, tile or suggestion
 * pass through as they are, and every other type is converted with asSimpleBotMessage. The choice
 * is made again on each subscription.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asSimpleBotMessage
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class SimpleMessageOnSubscribe(private val message: BotMessage) : SingleOnSubscribe<BotMessage> {

    override fun subscribe(emitter: SingleEmitter<BotMessage>) {

        val resultMessage = when (message.type) {

            "action",
            "compound",
            "tile",
            "suggestion" -> message

            else -> message.asSimpleBotMessage()
        }


        emitter.onSuccess(resultMessage)
    }
}
