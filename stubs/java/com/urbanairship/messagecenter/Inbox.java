/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.messagecenter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center inbox, held in memory. Messages arrive through addMessage (a received rich
 * push); fetchMessages reports success with what the inbox holds.
 */
public class Inbox {

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();
    private final User user = new User();

    public void addListener(InboxListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InboxListener listener) {
        listeners.remove(listener);
    }

    public User getUser() {
        return user;
    }

    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) {
            callback.onFinished(true);
        }
    }

    /**
     * Visible (not deleted, not expired) messages, in arrival order.
     */
    public List<Message> getMessages() {
        List<Message> result = new ArrayList<>();
        synchronized (messages) {
            for (Message message : messages.values()) {
                if (!message.isDeleted() && !message.isExpired()) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    public int getUnreadCount() {
        int count = 0;
        for (Message message : getMessages()) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public Message getMessage(String messageId) {
        if (messageId == null) {
            return null;
        }
        synchronized (messages) {
            Message message = messages.get(messageId);
            return message == null || message.isDeleted() ? null : message;
        }
    }

    public Message addMessage(String messageId, String title, Bundle extras, Date sentDate,
                              Date expirationDate, String messageBodyUrl) {
        Message message = new Message(this, messageId, title, extras, sentDate, expirationDate,
            messageBodyUrl);
        synchronized (messages) {
            messages.put(messageId, message);
        }
        notifyUpdated();
        return message;
    }

    void notifyUpdated() {
        for (InboxListener listener : listeners) {
            listener.onInboxUpdated();
        }
    }
}
