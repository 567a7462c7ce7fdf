package com.pritelor.registration.feature.data

import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.data.model.Session
import com.pritelor.registration.feature.semantics.RegistrationSemantics

class RegistrationConflictChecker(
    private val repository: RegistrationRepository,
    private val config: RegistrationActionConfig,
    private val semantics: RegistrationSemantics
) {
    /**
     * Attempts to find registrations for the objects the same time as the passed object. The passed
     * [sessions] parameter is a map of the sessions that will be searched against.
     */
    suspend fun getConflictingRegistrations(
        registration: Registration,
        sessions: Map<String, Session>
    ): List<Registration> {
        // Only a session that is not yet registered can conflict; any other status yields an empty
        // list without touching the repository.
        if (registration.status != RegistrationStatus.NotRegistered) {
            // We only check for conflicts if the registration is not already registered
            return emptyList()
        }

        val conflicting = mutableListOf<Registration>()
        // If the registration's own session is missing from the map, there is nothing to compare
        // against and no conflicts are reported.
        val base = sessions[registration.objectIdentifier.id] ?: return conflicting
        for (session in sessions.values) {
            if (base.id == session.id) {
                continue
            }

            // Intervals are treated as half-open, so 10:00–11:00 and 11:00–12:00 do not overlap,
            // while 10:00–11:00 and 10:30–12:00 do.
            if (base.timeStart < session.timeStop && session.timeStart < base.timeStop) {

                // There is an overlap. Find registration for this overlapping event.
                val conflictingRegistration =
                    repository.getLocally(session.id) ?: continue

                // One mandatory overlap aborts the whole check, discarding conflicts already
                // collected.
                if (conflictingRegistration.status == RegistrationStatus.Mandatory) {
                    // A mandatory session is conflicting with the session being modified registration
                    throw ConflictRegistrationException(semantics.conflictMandatoryAlertMessage())
                }

                conflicting.add(conflictingRegistration)
            }
        }

        return conflicting
    }
}
