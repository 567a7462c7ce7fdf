package com.pritelor.library.feature.bot;

import java.util.Map;

/**
 * Config interface.
 *
 */
public interface Config {
    /**
     * Get string for bot API suggestion intent
     *
     * @return
     */
    public String getIntentSuggestion();

    /**
     * Get string for bot API fallback intent
     *
     * @return
     */
    public String getIntentFallback();

    /**
     * Get the fallback suggestion count.
     *
     * @return
     */
    public int getFallbackSuggestionCount();

    /**
     * Get string for bot API compound intent (map of ProviderName=>Intent)
     *
     * @return
     */
    public Map<String, String> getCompoundIntentMap();

    /**
     * Get generic invalid action message
     *
     * @return
     */
    public String getInvalidActionMessage();

    /**
     * Get session TBA message
     *
     * @return
     */
    public String getSessionTbaMessage();

    /**
     * Get invalid compound message
     *
     * @return
     */
    public String getInvalidCompoundMessage();

    /**
     * Get hint message
     *
     * @return
     */
    public String getHintMessage();

    /**
     * Is this bot enabled?
     *
     * @return true or false
     */
    public boolean isFeatureEnabled();

    /**
     * Get default text
     *
     * @return The venue name fallback.
     */
    public String getDefaultText();

}
