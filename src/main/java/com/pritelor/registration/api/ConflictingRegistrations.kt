/*
 * Groups the registrations to add and to remove, as passed to resolveConflicts; both lists default
 * to empty.
 */
package com.pritelor.registration.api

data class ConflictingRegistrations(
    val add: List<Registration> = emptyList(),
    val remove: List<Registration> = emptyList()
)
