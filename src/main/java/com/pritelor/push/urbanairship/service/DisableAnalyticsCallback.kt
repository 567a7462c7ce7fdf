/*
 * Turns Airship analytics off when run as a ready callback from the analytics service's stop.
 */
package com.pritelor.push.urbanairship.service

import com.urbanairship.UAirship

internal object DisableAnalyticsCallback : UAirship.OnReadyCallback {
    override fun onAirshipReady(airship: UAirship) {
        airship.analytics.setEnabled(false)
    }
}
