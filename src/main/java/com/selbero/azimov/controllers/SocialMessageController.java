package com.selbero.azimov.controllers;

import com.selbero.azimov.listeners.DataUpdateListener;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/** Controller that mirrors sync messages to observers **/
public class SocialMessageController {

    /** Indicate data updated **/
    private final DataUpdateListener listener;
    /** Api for syncing messages **/
    private final SocialMessageApi api;
    /** Store for querying **/
    private final SocialMessageStore store;
    /** Latest local store of messages **/
    List<SocialMessage> messages = new ArrayList<>();
    /** Last seen store version **/
    private int lastStoreVersion = -1;
    /** A filter to apply when fetching messages **/
    private String filter = null;
    /**
     * Listener that refreshes the local messages once a sync completes
     **/
    private final SocialMessageApi.SocialMessageSyncListener syncListener =
            new SocialMessageApi.SocialMessageSyncListener() {
                // The synced list is ignored; the store is read again, and only if its version has
                // changed.
                @Override
                public void onMessagesLoaded(List<SocialMessage> messageList) {
                    // On UI thread
                    Util.runOnMainThread(SocialMessageController.this::refreshIfChanged);
                }
            };

    /** Create an instance of the controller for the given listener **/
    public SocialMessageController(DataUpdateListener listener) {
        // Each controller has its own store but shares the API singleton.
        this.listener = listener;
        this.api = SocialMessageApi.getInstance();
        this.store = new SocialMessageStore();
    }

    /**
     * Apply loaded messages on UI thread and notify the listener
     */
    private void updateMessages(List<SocialMessage> newMessages) {
        // Runs on the main thread. The list is replaced as a whole, never changed in place.
        messages = newMessages;
        listener.onDataUpdated();
    }

    /**
     * Load messages using local store on the store thread
     **/
    private void loadMessages() {
        // Runs on the store worker thread; the result reaches the main thread through
        // updateMessages.
        final List<SocialMessage> newMessages = store.getMessages();
        Util.runOnMainThread(() -> updateMessages(newMessages));
    }

    /**
     * Return cached messages
     */
    public List<SocialMessage> getMessages() {
        return messages;
    }

    /**
     * Return true if has messages
     */
    public boolean hasMessages() {
        return !messages.isEmpty();
    }

    /**
     * Fetch messages from the api
     */
    public void fetchMessages() {
        api.fetchMessageList(syncListener, filter, null);
    }

    /**
     * Fetch messages from the api with the given size
     */
    public void fetchMessages(String size) {
        api.fetchMessageList(syncListener, filter, size);
    }

    /**
     * Set the filter for the api and store *
     */
    public void setFilter(String socialFilterId) {
        // The API and the store use the same filter. Changing the source resets lastStoreVersion,
        // so the next refresh reloads even when the store version is unchanged.
        filter = socialFilterId;
        lastStoreVersion = -1;
        // Set the social message source
        store.setSource(socialFilterId);
    }

    /**
     * Don't attempt to load messages when there's no change to the store version
     **/
    public void refreshIfChanged() {
        // The version is recorded before the load is queued, so repeated calls in the meantime do
        // not queue another load.
        if (store.getVersion() != lastStoreVersion) {
            // Load messages async
            lastStoreVersion = store.getVersion();
            ThreadManager.getStoreWorker().execute(this::loadMessages);
        }
    }
}
