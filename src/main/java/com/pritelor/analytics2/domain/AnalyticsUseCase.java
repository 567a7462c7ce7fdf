package com.pritelor.analytics2.domain;

/**
 * Use case to manage analytics
 *
 */
public interface AnalyticsUseCase {

    //region Launch

    /**
     * Start capturing analytics data
     */
    void start();

    /**
     * Stop capturing analytics data
     */
    void stop();

    //endregion

    //region Properties

    /**
     * Get whether analytics are anonymous or not
     *
     * @return <code>true</code> if they are
     */
    boolean isAnonymous();

    /**
     * Update whether analytics are anonymous or not
     *
     * @param anonymous the value
     */
    void setAnonymous(boolean anonymous);

    //endregion

    //region Queries

    /**
     * Check if analytics are enabled
     *
     * @return true if they are
     */
    boolean isEnabled();

    //endregion

}
