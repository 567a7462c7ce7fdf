package com.pritelor.library.feature.bot.data;

/**
 * Interface used to define the bot message data.
 */

public interface BotMessageData {

    /**
     * Creates an internal representation of the data using the string
     * representation provided.
     *
     * @param data the data to parse
     */
    void deserialize(String data);

    /**
     * Serializes the data to a format for storage.
     *
     * @return the serialized data
     */
    String serialize();

}
