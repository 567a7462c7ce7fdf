/*
 * Bundles several failures into one, with their count as the message and a cause only when exactly
 * one was given.
 */
package com.pritelor.registration.api

class CompositeRegistrationException(vararg exceptions: Throwable) :
    RegistrationException() {
    override val cause by lazy { exceptions.singleOrNull() }
    override val message by lazy { "${exceptions.size} exceptions occurred." }
}
