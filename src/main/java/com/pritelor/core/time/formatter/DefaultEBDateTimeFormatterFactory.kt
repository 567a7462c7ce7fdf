package com.pritelor.core.time.formatter

import com.pritelor.config.CONFIG
import com.selbero.azimov.Controller
import com.selbero.azimov.services.Sync

open class DefaultEBDateTimeFormatterFactory : EBDateTimeFormatterFactory {

    /**
     * Each call re-reads the Context, the configured default timezone (falling back to "UTC") and
     * the hybrid flags, so a formatter reflects settings at its creation only.
     */
    override fun create(): EBDateTimeFormatter = DefaultEBDateTimeFormatter(
        context = Controller.getContext(),
        eventTimeZone = CONFIG.getDefaultTimezone() ?: "UTC",
        hybridInPerson = CONFIG.isEnableHybridTimeZoneSetting() && Sync.isHybridAtHome()
    )
}
