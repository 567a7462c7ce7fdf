/*
 * A chat row whose content is a Flowable of ChatMessageData, so a bubble can show data that keeps
 * arriving. Its id drives equality; the other fields are fixed at construction.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

import io.reactivex.Flowable;

/**
 * A chat message whose contents are observable.
 */
public class ChatMessage {

    private final String messageId;
    private final String title;
    private final Uri uri;
    private final int viewType;
    private final Flowable<ChatMessageData> contents;
    private final int priority;
    private final String text;
    private int state;

    public ChatMessage(String messageId, String title, Uri uri, int viewType, int state, String text, int priority, Flowable<ChatMessageData> contents) {
        this.messageId = messageId;
        this.title = title;
        this.uri = uri;
        this.viewType = viewType;
        this.state = state;
        this.text = text;
        this.priority = priority;
        this.contents = contents;
    }


    public String getMessageId() {
        return messageId;
    }

    public Flowable<ChatMessageData> getContents() {
        return contents;
    }

    public int getPriority() {
        return priority;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares message ids only, so two messages with the same id are equal even when
        // their text, state or contents differ.
        return o == this || o != null && o instanceof ChatMessage && getMessageId().equals(((ChatMessage) o).getMessageId());
    }

    public int getViewType() {
        return viewType;
    }

    public String getText() {
        return text;
    }

    public int getState() {
        return state;
    }

}
