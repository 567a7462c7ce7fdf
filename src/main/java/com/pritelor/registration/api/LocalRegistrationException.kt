/*
 * Open registration failure that ConflictRegistrationException extends; the message and cause are
 * optional.
 */
package com.pritelor.registration.api

open class LocalRegistrationException(override val message: String? = null, override val cause: Throwable? = null) :
    RegistrationException()
