/*
 * Wraps one resolved bot action as a data provider whose data is the action's URI, emitted at
 * once.
 */
package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.Config
import com.pritelor.library.feature.bot.data.ActionBotMessageData
import com.pritelor.library.feature.bot.data.BotAction
import com.pritelor.library.feature.bot.data.BotMessage
import io.reactivex.Maybe

internal class DefaultActionDataProvider(private val action: BotAction, config: Config) :
        BotMessageDataProvider<ActionBotMessageData> {

    /**
     * Message and fallback are both the invalid-action text from the config.
     */
    override val message: String = config.invalidActionMessage

    override val fallbackMessage: String = config.invalidActionMessage

    override fun provideData(botMessage: BotMessage): Maybe<ActionBotMessageData> =
            Maybe.just(ActionBotMessageData(action.uri))
}
