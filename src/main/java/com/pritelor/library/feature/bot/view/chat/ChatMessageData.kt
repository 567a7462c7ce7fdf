package com.pritelor.library.feature.bot.view.chat

/**
 * The contents of a chat bubble: its text and its state (0 pending, 1 failed, 2 sent). Subclasses
 * add what their bubbles show besides the text.
 */
open class ChatMessageData(
    val text: String?,
    val state: Int
)
