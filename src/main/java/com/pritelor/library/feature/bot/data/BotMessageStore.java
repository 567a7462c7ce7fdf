package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

/**
 * The bot message store is responsible for storage and retrieval of bot
 * messages.
 */

public interface BotMessageStore {

    /**
     * Inserts a new message to the store.
     *
     * @param botMessage the bot message to insert
     */
    Flowable<BotMessage> insert(BotMessage botMessage);

    /**
     * Retrieves the messages for the bot provided.
     *
     * @param botId the bot identifier to query for.
     * @param descending true to order the messages newest first
     * @return the list of messages
     */
    Flowable<BotMessage> getMessagesForBot(long botId, boolean descending);

    /**
     * Retrieves the most recent message for the bot specified.
     *
     * @param botId the bot identifier to lookup
     * @return the most recent message for the bot, empty if there is no
     *     message
     */
    Maybe<BotMessage> getLatestForBot(long botId);

    /**
     * Replaces the stored bot message provided.
     *
     * @param botMessage the bot message to replace
     */
    Flowable<BotMessage> upsert(BotMessage botMessage);

    /**
     * Retrieves the bot message having the GUID specified and deletes
     * it from the data store returning the results as a single item.
     *
     * @param guid the GUID to lookup
     * @return the bot message, or nothing if no such bot message existed
     */
    Flowable<BotMessage> takeByGuid(String guid);
}
