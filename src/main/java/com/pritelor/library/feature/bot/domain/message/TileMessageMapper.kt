/*
 * Maps each tile content item to the tile form of the message given at construction; the item is
 * not read, so every item yields the same conversion.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import com.pritelor.library.feature.bot.data.asTileBotMessage
import io.reactivex.functions.Function

class TileMessageMapper(private val message: BotMessage) : Function<BotAdditionalContent, BotMessage> {
    override fun apply(t: BotAdditionalContent) = message.asTileBotMessage()
}
