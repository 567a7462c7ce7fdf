/*
 * Supplies the today feature's service base URL and refresh interval through open getters that a
 * subclass can override and that are recomputed on every read.
 */
package com.pritelor.library.feature.today

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

/**
 * API Config entrypoint for today modules
 */
open class TodayConfig {

    open val serviceBaseUrl: HttpUrl
        get() {
            // The today-specific setting wins. If it is absent, the sponsorship setting or its
            // bundled string resource is used, and toHttpUrl throws IllegalArgumentException if
            // the result is not a valid http or https URL.
            return (
                Settings.getString("CONFIG_today_service_base_url")
                    ?: Settings.getStringOrDefaultResource("CONFIG_sponsorship_service_base_url", R.string.sponsorship_service_base_url)
            ).toHttpUrl()
        }

    // Refresh everything once an hour by default
    open val refreshInterval: Pair<Int, TimeUnit> get() = 1 to TimeUnit.HOURS
}
