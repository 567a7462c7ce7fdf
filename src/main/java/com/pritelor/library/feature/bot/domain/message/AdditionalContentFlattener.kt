/*
 * RxJava function that emits each additional content item of the message given at construction, or
 * nothing when that list is null; the argument passed to apply is not read.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import io.reactivex.Flowable
import io.reactivex.functions.Function

class AdditionalContentFlattener(private val message: BotMessage) : Function<BotMessage, Flowable<BotAdditionalContent>> {
    override fun apply(it: BotMessage): Flowable<BotAdditionalContent> {
        return Flowable.fromIterable(message.additionalContent ?: emptyList())
    }
}
