/*
 * Failure that carries the conflicting registrations to add and remove.
 */
package com.pritelor.registration.api

class ResolveConflictRegistrationException(val conflictingRegistrations: ConflictingRegistrations): RegistrationException()
