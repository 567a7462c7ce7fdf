/*
 * Stateless RxJava predicate that passes only BotSuggestionAdditionalContent items, so the later
 * cast to that class in the suggestion adapter cannot fail.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotSuggestionAdditionalContent
import io.reactivex.functions.Predicate

object IsSuggestionContent : Predicate<BotAdditionalContent> {
    override fun test(it: BotAdditionalContent) = it is BotSuggestionAdditionalContent
}
