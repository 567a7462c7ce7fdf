/*
 * Registration failure carrying an optional error code alongside the registration, message and
 * cause.
 */
package com.pritelor.registration.api

class RemoteRegistrationException(statusCode: Int? = null, val errorCode: String? = null, override val registration: Registration? = null, override val message: String? = null, override val cause: Throwable? = null) :
    RegistrationException()
