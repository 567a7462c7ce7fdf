/*
 * Fans each report out to every registered AnalyticsWrapper, in the order they were added, through
 * one shared instance.
 */
package com.zensarix.analytics

import com.zensarix.reactive.TextUtils

class AnalyticsManager : com.zensarix.analytics.AnalyticsWrapper {

    private val wrappers = mutableListOf<com.zensarix.analytics.AnalyticsWrapper>()

    fun addWrapper(wrapper: com.zensarix.analytics.AnalyticsWrapper) {
        // Duplicates are not checked, so a wrapper added twice reports each hit twice.
        wrappers.add(wrapper)
    }

    override fun reportEvent(action: String, label: String, category: String) {
        // An event is dropped for all wrappers if any of action, label or category is null or
        // empty.
        if (!TextUtils.isNullOrEmpty(action) && !TextUtils.isNullOrEmpty(label) && !TextUtils.isNullOrEmpty(category)){
            wrappers.forEach {
                it.reportEvent(action, label, category)
            }
        }
    }

    override fun reportScreen(screenName: String) {
        if (!TextUtils.isNullOrEmpty(screenName)){
            wrappers.forEach {
                it.reportScreen(screenName)
            }
        }
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager {
            return instance
        }

        /**
         * Registers the wrapper on the shared instance.
         */
        fun addWrapper(analyticsWrapper: com.zensarix.analytics.AnalyticsWrapper) {
            getInstance().addWrapper(analyticsWrapper)
        }
    }

}
