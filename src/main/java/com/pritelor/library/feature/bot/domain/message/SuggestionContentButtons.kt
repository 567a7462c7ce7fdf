/*
 * Expands one suggestion content item into a Flowable of its buttons in list order, so flatMap
 * turns each button into a separate downstream item.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.additionalcontent.BotButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotSuggestionAdditionalContent
import io.reactivex.Flowable
import io.reactivex.functions.Function

object SuggestionContentButtons : Function<BotSuggestionAdditionalContent, Flowable<BotButton>> {
    override fun apply(it: BotSuggestionAdditionalContent) = Flowable.fromIterable(it.buttons)
}
