/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.messagecenter;

import android.os.Bundle;

import java.util.Date;

public class Message {
    private final String messageId;
    private final String title;
    private final Bundle extras;
    private final Date sentDate;
    private final Date expirationDate;
    private final String messageBodyUrl;
    private final Inbox inbox;
    private volatile boolean read;
    private volatile boolean deleted;

    Message(Inbox inbox, String messageId, String title, Bundle extras, Date sentDate,
            Date expirationDate, String messageBodyUrl) {
        this.inbox = inbox;
        this.messageId = messageId;
        this.title = title;
        this.extras = extras == null ? new Bundle() : extras;
        this.sentDate = sentDate;
        this.expirationDate = expirationDate;
        this.messageBodyUrl = messageBodyUrl;
    }

    public String getMessageId() { return messageId; }
    public String getTitle() { return title; }
    public Bundle getExtras() { return new Bundle(extras); }
    public Date getSentDate() { return sentDate; }
    public Date getExpirationDate() { return expirationDate; }
    public String getMessageBodyUrl() { return messageBodyUrl; }
    public boolean isRead() { return read; }
    public boolean isDeleted() { return deleted; }

    public boolean isExpired() {
        return expirationDate != null && expirationDate.getTime() <= System.currentTimeMillis();
    }

    /**
     * Read and deleted state live only in this object here, and listeners hear of it at once; in
     * the SDK these calls go through the inbox, which stores the change and syncs it.
     */
    public void markRead() {
        if (!read) {
            read = true;
            inbox.notifyUpdated();
        }
    }

    public void markUnread() {
        if (read) {
            read = false;
            inbox.notifyUpdated();
        }
    }

    public void delete() {
        if (!deleted) {
            deleted = true;
            inbox.notifyUpdated();
        }
    }
}
