/*
 * Emits one tile form of the message for each tile item in its additional content. When no tile
 * items are present, the original message is emitted unchanged.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable

class BotTileMessageAdapter {

    fun adapt(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        return Flowable.just(message)
                .flatMap(AdditionalContentFlattener(message))
                .filter(IsTileContent)
                .map(TileMessageMapper(message))
                .defaultIfEmpty(message)
    }
}
