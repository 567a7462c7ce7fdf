package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.BotMessageData
import io.reactivex.Maybe

/**
 * Provides data for [BotMessage] as a [Maybe].
 *
 */
interface BotMessageDataProvider<T : BotMessageData> {

    /**
     * [String] message from the data provider for cases when no specific message provided.
     */
    val message: String

    /**
     * [String] fallback message.
     */
    val fallbackMessage: String

    /**
     * Provides data for the given message.
     *
     * @param[botMessage] Is a former [BotMessage] the data is to be provided for.
     * @return a [Maybe] of the provided type of data.
     */
    fun provideData(botMessage: BotMessage): Maybe<T>

}
