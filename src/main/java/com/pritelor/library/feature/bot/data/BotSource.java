package com.pritelor.library.feature.bot.data;

/**
 * Defines a source for a bot.
 */
public class BotSource {

    /**
     * Only the source reference is kept; getSource returns it as it was given.
     */
    private final String source;

    /**
     * Constructs an instance of a {@link BotSource}.
     *
     * @param id the bot id
     * @param source the source reference
     */
    BotSource(long id, String source) {
        this.source = source;
    }

    /**
     * Get the source.
     *
     * @return the source reference
     */
    public String getSource() {
        return this.source;
    }
}
