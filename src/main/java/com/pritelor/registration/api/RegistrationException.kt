/*
 * Base registration failure whose equality depends on registration, message and cause rather than
 * identity. Two separately created exceptions with the same values compare equal, and subclasses
 * that override these properties feed their own values in.
 */
package com.pritelor.registration.api

open class RegistrationException(open val registration: Registration? = null, override val message: String? = null, override val cause: Throwable? = null) :
    RuntimeException() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrationException) return false

        if (registration != other.registration) return false
        if (message != other.message) return false
        if (cause != other.cause) return false

        return true
    }

    /**
     * Combines the three hashes with 31, counting null as 0 to match equals; for example, only a
     * message "x" gives 31 * "x".hashCode().
     */
    override fun hashCode(): Int {
        var result = registration?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }
}
