package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;

/**
 * Interface to store bot, bot actions, and bot messages.
 */
public interface BotStore {

    /**
     * Retrieves bots.
     *
     * @param userId the identifier of the user to get bots for
     * @return the bots
     */
    Flowable<DataBot> getBots(long userId);

    /**
     * Retrieves the bot messages stored for the bot identifier
     * supplied.
     *
     * @param userGuid the user identifier (guid)
     * @param botId the identifier to query for
     * @param ascending the order of the messages
     * @return the messages for the bot
     */
    Flowable<BotMessage> getMessages(String userGuid, long botId, boolean
            ascending);

    /**
     * Retrieves the bot message sources having the identifier provided.
     *
     * @param botId the identifier to lookup sources for
     * @return the bot message sources
     */
    Flowable<BotSource> getSources(long botId);

    /**
     * Retrieves the actions that are available for the bot specified.
     *
     * @param botId the identifier of the bot to retrieve actions for
     * @return the actions for the bot
     */
    Flowable<BotAction> getActions(long botId);

    /**
     * Retrieves the recent bot messages.
     *
     * @param userGuid the guid of the user
     * @param botId the bot identifier to lookup recent message for
     * @param ascending the order of the messages
     * @return the recent bot messages
     */
    Flowable<BotMessage> getRecentMessages(String userGuid, long botId, boolean
            ascending);
}
