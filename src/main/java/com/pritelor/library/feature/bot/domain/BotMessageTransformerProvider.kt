package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotMessage

import io.reactivex.FlowableTransformer

/**
 * Bot interface for a provider that creates transformers to apply to the bot's input stream.
 */
interface BotMessageTransformerProvider : ((Bot) -> FlowableTransformer<BotMessage, BotMessage>) {
}
