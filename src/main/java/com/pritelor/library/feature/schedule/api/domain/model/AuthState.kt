/*
 * Login states that a schedule page can carry in its authState.
 */
package com.pritelor.library.feature.schedule.api.domain.model

enum class AuthState {
    AUTHENTICATED,
    NOT_AUTHENTICATED,
    REQUESTED,
    AUTHENTICATING
}
