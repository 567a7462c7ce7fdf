package com.pritelor.library.feature.bot.domain.compound;

import com.pritelor.library.feature.bot.data.BotMessageData;

import java.util.List;

/**
 * Handles interpreting the items returned in {@link com.pritelor.library.feature.bot.data.CompoundBotMessageData} objects
 *
 * This is provided by the {@link com.pritelor.library.feature.bot.BotComponent}
 */
public interface CompoundItemFactory {

    /**
     * Resolves the results from a list of items found in a {@link com.pritelor.library.feature.bot.data.BotMessage}s
     * {@link BotMessageData}
     * <p></p>
     * Ideally this should use a local cache as much as possible and always return a fully populated results list
     * {@link CompoundBotResult} objects
     * @param intent the intent of the message this compound result set came from
     * @param compoundData the {@link BotMessageData} of the result to convert
     * @return a list of fully populated {@link CompoundBotResult} objects
     */
    List<CompoundBotResult> resolveResults(String intent, BotMessageData compoundData);

    /**
     * Converts a set of {@link CompoundBotResult} to the underlying {@link com.pritelor.library.feature.bot.data.CompoundBotMessageData}
     *
     * Generally this should always return a {@link com.pritelor.library.feature.bot.data.GenericCompoundBotMessageData}
     * implementation
     *
     * @param results the results to convert
     * @return a fully merged {@link BotMessageData} implementation
     */
    BotMessageData toCompoundData(List<CompoundBotResult> results);
}
