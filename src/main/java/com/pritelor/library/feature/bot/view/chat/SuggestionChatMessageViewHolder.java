/*
 * Button-style chat message holder whose click hands the ChatMessage stored as the container's tag
 * to a suggestion listener set after construction.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme;

class SuggestionChatMessageViewHolder extends ButtonChatMessageViewHolder {
    private ChatMessageAdapter.OnSuggestionListener suggestionListener;

    SuggestionChatMessageViewHolder(View itemView, ActionMessageTheme theme) {
        super(itemView, theme);
    }

    void setSuggestionListener(ChatMessageAdapter.OnSuggestionListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    @Override
    public void onClick(View v) {
        if (suggestionListener != null) {
            Object tag = container.getTag();
            if (tag instanceof ChatMessage) {
                this.suggestionListener.onSuggestion((ChatMessage) tag);
            }
        }
    }
}
