/*
 * Maps analytics start and stop onto Airship's own analytics switch, applied once Airship is
 * ready. Identify, reset and track calls are accepted but do nothing, so no user or event data
 * reaches Airship from here.
 */
package com.pritelor.push.urbanairship.service

import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.Event
import com.pritelor.analytics2.data.Group
import com.pritelor.analytics2.data.Screen
import com.pritelor.core.user.User
import com.urbanairship.UAirship

/**
 * Analytics service for Urban Airship.
 */
class AirshipAnalyticsService : AnalyticsService {
    override fun start() {
        UAirship.shared(EnableAnalyticsCallback)
    }

    override fun stop() {
        UAirship.shared(DisableAnalyticsCallback)
    }

    override fun identifyUser(user: User?) {}
    override fun identifyGroup(group: Group?) {}
    override fun reset() {}
    override fun trackScreen(screen: Screen) {}
    override fun trackEvent(event: Event) {}
}
