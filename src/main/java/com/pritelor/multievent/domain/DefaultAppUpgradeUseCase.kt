/*
 * Decides whether an event needs a newer app build than the running one by comparing the event's
 * minimum version string with the injected version number.
 */
package com.pritelor.multievent.domain

import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.util.Log

class DefaultAppUpgradeUseCase(private val appVersion: Int) : AppUpgradeUseCase {

    override fun isUpgradeNeeded(dto: EventDTO) = isVersionNewer(dto)

    fun isVersionNewer(eventDTO: EventDTO): Boolean {
        val minimumVersion = eventDTO.minimumAppVersion?.takeUnless { it.isEmpty() }?.let {
            try {
                it.toInt()
            } catch (error: NumberFormatException) {
                Log.verboseWithThrowable(TAG, "Can't parse app version.", error)
                0
            }
        } ?: 0

        // Blank, unparsable or non-positive minimums count as 0 and never require an upgrade,
        // while "12" against appVersion 10 does.
        return minimumVersion > 0 && minimumVersion > appVersion
    }

    private companion object {
        private const val TAG = "DefaultAppUpgradeUseCase"
    }

}
