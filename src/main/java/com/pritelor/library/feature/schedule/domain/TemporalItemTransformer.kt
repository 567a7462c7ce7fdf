package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import java.time.ZoneId

/**
 * Base of the transformers that turn stored items into schedule items. Times are moved into the
 * event's time zone, so that days start at the event's midnight.
 */
abstract class TemporalItemTransformer {
    protected open val zoneId: ZoneId by lazy { ZoneId.of(DefaultScheduleConfig().timeZoneId) }
}
