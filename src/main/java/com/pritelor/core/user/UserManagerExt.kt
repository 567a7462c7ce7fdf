/*
 * Extensions that return the current user's profile and the first EventbaseAccount among a user's
 * accounts, or null when either is absent.
 */
package com.pritelor.core.user

val UserManager.currentProfile: Profile?
    get() = currentUser?.profile

val UserManager.currentEventBaseAccount: EventbaseAccount?
    get() = currentUser?.accounts?.mapNotNull {
        (it as? EventbaseAccount)
    }?.firstOrNull()

val User?.eventbaseAccount: EventbaseAccount?
    get() = this?.accounts?.mapNotNull {
        (it as? EventbaseAccount)
    }?.firstOrNull()
