package com.zensarix.analytics

/**
 * A helper interface that allows specific services like Google Analytics to do their tracking
 */
interface AnalyticsWrapper {
    /**
     * Reports [action] [label] and [category]
     */
    fun reportEvent(action: String, label: String, category: String)

    /**
     * Reports a view [screenName]
     */
    fun reportScreen(screenName: String)
}
