package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.data.ActionBotMessageData
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.CompoundBotMessageData
import io.reactivex.Maybe

/**
 * Provides lookup functions that given a [BotMessage] will return the corresponding provider.
 */
interface MessageDataProviderRegistry {

    /**
     * Returns [BotMessageDataProvider] that recognizes this message.
     *
     * @param[message] [BotMessage]
     */
    fun getDataProvider(message: BotMessage): Maybe<BotMessageDataProvider<CompoundBotMessageData>>

    /**
     * Fetches relative [BotAction] and returns [BotMessageDataProvider] for it if it's found.
     *
     * @param[message] [BotMessage] that corresponds to the action.
     */
    fun getActionDataProvider(message: BotMessage):
            Maybe<BotMessageDataProvider<ActionBotMessageData>>

}
