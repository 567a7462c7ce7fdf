/*
 * Builds a registration status for an event. It sets the secondary icon to the theme's registered
 * or waitlisted drawable only while the event sits in a time window derived from configured second
 * offsets. Times come from the injectable calendar supplier, and the theme itself may return null
 * drawables.
 */
package com.pritelor.sessionstates

import com.selbero.azimov.model.Event
import com.selbero.azimov.services.RegistrationSession
import java.util.Calendar
import java.util.Date

open class RegistrationStatusFactory(
    private val theme: SessionStatesTheme,
    private val config: SessionStatesConfig,
    private val calendar: () -> Calendar = Calendar::getInstance
) {

    /**
     * A null event, or one missing either date, yields a status with no secondary icon set.
     */
    open fun createRegistrationStatus(event: Event?): RegistrationSession.RegistrationStatus {
        return RegistrationSession.RegistrationStatus().apply {
            if (event != null) {
                val startDate = event.startDate
                val endDate = event.endDate
                if (startDate != null && endDate != null) {
                    val start = calendar().apply { time = startDate }
                    start.add(Calendar.SECOND, config.sessionStartOffset)

                    val end = calendar().apply { time = endDate }
                    end.add(Calendar.SECOND, config.sessionEndOffset)

                    val soon = calendar().apply { time = startDate }
                    soon.add(Calendar.SECOND, -config.startingSoonSeconds)

                    val now = Date(calendar().timeInMillis)
                    // All three checks must hold, so the icon shows only before the starting-soon
                    // cutoff. Example: start 10:00, defaults 900 and 0, now 9:50 gives soon 9:45,
                    // not after now, so no icon.
                    if (end.time > now && start.time >= now && soon.time > now) {
                        // Only counts 1 and 2 map to an icon; any other value sets it to null.
                        secondaryIcon = when (event.favoriteCount) {
                            1 -> theme.registeredDrawable
                            2 -> theme.waitlistedDrawable
                            else -> null
                        }
                    }
                }
            }
        }
    }
}
