/*
 * Exposes attendee login state as a function reference for the registration use case.
 */
package com.pritelor.registration

import com.selbero.azimov.services.AttendeeApi

internal object HasAttendeeData {
    fun hasAttendeeData(): Boolean {
        return AttendeeApi.getInstance().isLoggedIn()
    }
}
