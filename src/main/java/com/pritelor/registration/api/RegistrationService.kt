package com.pritelor.registration.api

/**
 * All operations suspend and must be called from a coroutine.
 */
interface RegistrationService {
    /**
     * capabilities lists which of these a service supports.
     */
    enum class Capability {
        Authenticated, WaitListing, ActiveOnly, ConflictResolution
    }

    suspend fun fetchRegistrations(): List<Registration>

    val capabilities: Set<Capability>

    /**
     * <p>
     *      Register an object and return its registration.
     * </p>
     */
    suspend fun register(registration: Registration): Registration

    /**
     * <p>
     *      Resolve conflicts, and return the final registration status
     * </p>
     */
    suspend fun resolveConflicts(conflictingRegistrations: ConflictingRegistrations): List<Registration>
}
