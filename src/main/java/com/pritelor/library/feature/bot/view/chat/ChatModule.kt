/*
 * Defines what a host must supply to the chat view: a factory for the compound item adapter, the
 * action, retry and suggestion listeners, and the suggestion chip theme. The text, user text, tile
 * and action theme factories have defaults. Each default wraps the result of
 * createChatMessageTheme, so overriding that one method restyles all four unless they are
 * overridden themselves. The defaults build new objects on every call and cache nothing.
 */
package com.pritelor.library.feature.bot.view.chat

import android.app.Activity
import android.content.Context

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.ChatMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultActionMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultChatMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultTextMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultTileMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.TileMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.UserTextMessageTheme

interface ChatModule {

    fun createCompoundItemAdapter(activity: Activity): CompoundItemAdapter

    fun getActionListener(): ChatMessageAdapter.OnActionListener

    fun getMessageRetryListener(): ChatMessageAdapter.OnMessageRetryListener

    fun getSuggestionListener(): ChatMessageAdapter.OnSuggestionListener

    /**
     * No default is given here, unlike the theme factories below, so every implementer must return
     * a chip theme.
     */
    fun getSuggestionChipMessageTheme(): SuggestionChipMessageTheme

    /**
     * Base theme that the four derived factories below call for their shared styling.
     */
    fun createChatMessageTheme(context: Context): ChatMessageTheme {
        return DefaultChatMessageTheme(context)
    }

    fun createUserTextMessageTheme(context: Context): TextMessageTheme {
        // Calls createChatMessageTheme again, so with the default it gives each derived theme its
        // own new base instance.
        return UserTextMessageTheme(
                chatMessageTheme = createChatMessageTheme(context),
                context = context
        )
    }

    fun createTextMessageTheme(context: Context): TextMessageTheme {
        return DefaultTextMessageTheme(
                chatMessageTheme = createChatMessageTheme(context),
                context = context
        )
    }

    fun createTileMessageTheme(context: Context): TileMessageTheme {
        return DefaultTileMessageTheme(
                chatMessageTheme = createChatMessageTheme(context),
                context = context
        )
    }

    fun createActionMessageTheme(context: Context): ActionMessageTheme {
        return DefaultActionMessageTheme(
                chatMessageTheme = createChatMessageTheme(context),
                context = context
        )
    }
}
