/*
 * Turns Airship analytics on when run as a ready callback from the analytics service's start.
 */
package com.pritelor.push.urbanairship.service

import com.urbanairship.UAirship

internal object EnableAnalyticsCallback : UAirship.OnReadyCallback {
    override fun onAirshipReady(airship: UAirship) {
        airship.analytics.setEnabled(true)
    }
}
