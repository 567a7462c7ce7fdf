/*
 * Registration states an object can be in; the action adapter hides CannotRegister and styles each
 * of the others.
 */
package com.pritelor.registration.api

enum class RegistrationStatus {
    NotRegistered,
    Registered,
    WaitListAvailable,
    WaitListed,
    Mandatory,
    CannotRegister,
    Invited
}
