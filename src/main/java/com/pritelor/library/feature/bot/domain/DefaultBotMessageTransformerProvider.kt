/*
 * Builds the transformer that passes a bot's message stream through five adapter stages in a fixed
 * order: suggestion, action, local compound, tile, then simple. Each stage uses concatMap, so all
 * output for one message is emitted before the next message starts, and input order is kept.
 */
package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry
import com.pritelor.library.feature.bot.domain.compound.BotLocalCompoundMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotActionMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotSimpleMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotSuggestionMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotTileMessageAdapter

import io.reactivex.FlowableTransformer

/**
 * Builds a chain of flowable transformers that run each BotMessage through the message adapters in turn.
 */
class DefaultBotMessageTransformerProvider(private val botComponent: BotComponent) : BotMessageTransformerProvider {
    /**
     * Read once at construction and handed to both the action and local compound adapters.
     */
    private val messageDataProviderRegistry: MessageDataProviderRegistry = botComponent.messageDataProviderRegistry

    override fun invoke(bot: Bot): FlowableTransformer<BotMessage, BotMessage> = FlowableTransformer {
        it
                .concatMap {
                    // A fresh adapter is built for every message at every stage, and each one
                    // receives the same bot.
                    BotSuggestionMessageAdapter(botComponent).adapt(it, bot)
                }
                .concatMap {
                    BotActionMessageAdapter(messageDataProviderRegistry).adapt(it, bot)
                }
                .concatMap {
                    BotLocalCompoundMessageAdapter(messageDataProviderRegistry).adaptMessage(it, bot)
                }
                .concatMap {
                    BotTileMessageAdapter().adapt(it, bot)
                }
                .concatMap {
                    // Each stage sees only what the previous stage emitted, so reordering these
                    // calls changes what each adapter receives.
                    BotSimpleMessageAdapter().adapt(it, bot)
                }
    }
}
