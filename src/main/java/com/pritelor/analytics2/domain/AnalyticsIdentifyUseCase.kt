package com.pritelor.analytics2.domain

import com.pritelor.core.user.User

/**
 * Sends the Identify event.
 */
interface AnalyticsIdentifyUseCase {
    /**
     * The user may be null; the default implementation also sends null when anonymous.
     */
    fun identify(user: User?)
}
