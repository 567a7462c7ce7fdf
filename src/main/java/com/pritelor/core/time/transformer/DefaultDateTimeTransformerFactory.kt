/*
 * Builds a DefaultDateTimeTransformer from the configured default timezone, falling back to "UTC",
 * on every create() call.
 */
package com.pritelor.core.time.transformer

import com.pritelor.config.CONFIG
import com.selbero.azimov.services.Sync

/**
 * Default DateTimeTransformerFactory used to initialize components in [DefaultTimeComponent].
 */
class DefaultDateTimeTransformerFactory : DateTimeTransformerFactory {

    /**
     * hybridInPerson is true only when the hybrid setting is enabled and Sync reports not at home;
     * otherwise a null systemTimezone makes the transformer use the system default zone.
     */
    override fun create(): DateTimeTransformer = DefaultDateTimeTransformer(
        eventTimezone = CONFIG.getDefaultTimezone() ?: "UTC",
        hybridInPerson = !Sync.isHybridAtHome() && CONFIG.isEnableHybridTimeZoneSetting(),
        systemTimezone = null
    )
}
