/*
 * Gives the chat views what they need from the bot feature. Its three listener getters wrap
 * BotPresenter calls, so user actions in the chat adapter reach the presenter. The two themes are
 * built lazily from Controller.getContext() and then cached, so each one is shared by every caller
 * of this module.
 */
package com.pritelor.library.feature.bot.view

import android.app.Activity
import com.pritelor.library.feature.bot.view.chat.ChatCompoundItemTheme
import com.pritelor.library.feature.bot.view.chat.ChatMessageAdapter
import com.pritelor.library.feature.bot.view.chat.ChatModule
import com.pritelor.library.feature.bot.view.chat.CompoundItemAdapter
import com.pritelor.library.feature.bot.view.chat.CompoundItemTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultSuggestionChipMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme
import com.selbero.azimov.Controller

/**
 * Module to work with chat views.
 */
class BotChatModule(private val mPresenter: BotPresenter) : ChatModule {
    /**
     * [CompoundItemTheme] implementation for chat.
     */
    private val compoundItemThemeLazy = lazy {
        // Built on first access, not at construction, so the Controller context only has to exist
        // by the time a theme is first read.
        ChatCompoundItemTheme(Controller.getContext())
    }
    /**
     * Every adapter made by createCompoundItemAdapter gets this same cached theme instance.
     */
    val compoundItemTheme: CompoundItemTheme get() = compoundItemThemeLazy.value

    /**
     * [SuggestionChipMessageTheme] implementation.
     */
    private val suggestionChipMessageThemeLazy = lazy {
        // Same lazy rule as the compound theme: it is created once, when
        // getSuggestionChipMessageTheme is first called.
        DefaultSuggestionChipMessageTheme(Controller.getContext())
    }
    private val suggestionChipMessageTheme get() = suggestionChipMessageThemeLazy.value

    /**
     * Each call returns a new listener, and each one sends the tapped message and its URI to the
     * presenter.
     */
    override fun getActionListener(): ChatMessageAdapter.OnActionListener {
        return ChatMessageAdapter.OnActionListener { chatMessage, uri ->
            mPresenter.handleActionUri(chatMessage, uri)
        }
    }

    /**
     * Retrying a message passes the whole entity to displayAndResend on the presenter.
     */
    override fun getMessageRetryListener(): ChatMessageAdapter.OnMessageRetryListener {
        return ChatMessageAdapter.OnMessageRetryListener { chatMessageEntity ->
            mPresenter.displayAndResend(chatMessageEntity)
        }
    }

    /**
     * A tapped quick reply is sent to the presenter as an outgoing message.
     */
    override fun getSuggestionListener(): ChatMessageAdapter.OnSuggestionListener {
        return ChatMessageAdapter.OnSuggestionListener { quickReplyItem ->
            mPresenter.sendMessage(quickReplyItem)
        }
    }

    override fun createCompoundItemAdapter(activity: Activity): CompoundItemAdapter {
        return CompoundItemAdapter(activity, compoundItemTheme)
    }

    override fun getSuggestionChipMessageTheme(): SuggestionChipMessageTheme {
        return suggestionChipMessageTheme
    }
}
