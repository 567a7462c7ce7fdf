/*
 * Registration failure tied to authentication, optionally carrying the affected registration,
 * message and cause.
 */
package com.pritelor.registration.api

class AuthenticationRegistrationException(
    override val registration: Registration? = null,
    override val message: String? = null,
    override val cause: Throwable? = null
) : RegistrationException()
