/*
 * Local registration failure for a conflict, with an optional message and cause.
 */
package com.pritelor.registration.api

class ConflictRegistrationException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : LocalRegistrationException()
