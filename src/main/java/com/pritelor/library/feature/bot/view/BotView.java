/*
 * Contract the presenter drives: adding, inserting, updating or replacing chat messages, showing
 * typing and connectivity state, and supplying the activity used to launch external links.
 */
package com.pritelor.library.feature.bot.view;

import android.app.Activity;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.library.feature.bot.view.chat.ChatMessage;

import java.util.List;

/**
 * Views for the bot, referenced from the presenter
 */
interface BotView extends IMvpLceView<List<ChatMessage>> {

   void addMessage(ChatMessage message);

    void showTypingIndicator();

    void updateMessage(ChatMessage message);

    void setMessages(List<ChatMessage> messages);

    void insertMessage(ChatMessage chatMessage);

    void setConnected(boolean connected);

    Activity getActivity();
}
