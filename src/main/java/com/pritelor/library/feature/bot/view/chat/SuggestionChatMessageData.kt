/*
 * Wraps one suggestion ChatMessage as ChatMessageData with null text and a fixed state.
 */
package com.pritelor.library.feature.bot.view.chat

class SuggestionChatMessageData(
        val suggestion: ChatMessage
) : ChatMessageData(null, 2)
