/*
 * Derives the authentication state from the login flag of the AttendeeApi singleton.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.selbero.azimov.services.AttendeeApi

/**
 * The default [AuthUseCase]
 */
open class DefaultAuthUseCase : AuthUseCase {
    /**
     * The getter runs on every read, so each access reflects the current login status.
     */
    override val authState: AuthState
        get() = if (AttendeeApi.getInstance().isLoggedIn) {
            AuthState.AUTHENTICATED
        } else {
            AuthState.NOT_AUTHENTICATED
        }
}
