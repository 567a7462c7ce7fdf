/*
 * Stateless RxJava predicate that keeps only BotTileAdditionalContent items; BotTileMessageAdapter
 * applies it after flattening a message's additional content.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileAdditionalContent
import io.reactivex.functions.Predicate

object IsTileContent : Predicate<BotAdditionalContent> {
    override fun test(it: BotAdditionalContent) = it is BotTileAdditionalContent
}
