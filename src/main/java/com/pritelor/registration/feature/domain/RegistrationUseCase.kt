/*
 * Applies registration changes, either one registration moved to its next status or a batch of
 * resolved conflicts, after first checking authentication when the repository reports that
 * capability. A single actor in the companion object holds one lock flag shared by every instance,
 * so each successful lockRegistrations must be paired with unlockRegistrations in a finally block.
 * updateToNextValue works out the toggled status, then, when the config enables the conflict lock,
 * loads the current sessions under the lock and either throws a conflict exception or saves the
 * new status.
 */
package com.pritelor.registration.feature.domain

import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.LockedRegistrationsException
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.api.ResolveConflictRegistrationException
import com.pritelor.registration.feature.data.RegistrationConflictChecker
import com.pritelor.registration.feature.data.RegistrationRepository
import com.pritelor.registration.feature.semantics.RegistrationSemantics
import com.pritelor.registration.feature.util.inviteSessionType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

open class RegistrationUseCase(
  private val repository: RegistrationRepository,
  private val authenticated: () -> Boolean,
  private val conflictChecker: RegistrationConflictChecker,
  private val config: RegistrationActionConfig,
  private val semantics: RegistrationSemantics
) {

  /**
   * Used for locking changes to registrations so that concurrent changes to registrations
   * cannot conflict with one another.
   */
  private sealed class LockState {
    /**
     * The actor completes response with true only when no lock was held, and the caller suspends
     * on it.
     */
    class LockRegistrations(val response: CompletableDeferred<Boolean>) : LockState()
    object UnlockRegistrations : LockState()
  }

  companion object {
    /**
     * Being in the companion object, this scope, the actor and its flag are shared by all
     * RegistrationUseCase instances.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job())

    @ExperimentalCoroutinesApi
    private val lockActor by lazy { createLockActor() }

    @ExperimentalCoroutinesApi
    private fun createLockActor() =
      scope.actor<LockState> {
        var locked = false
        // The actor handles one message at a time, so reading and setting locked cannot interleave
        // between callers.
        for (lockState in channel) {
          when (lockState) {
            is LockState.LockRegistrations -> {
              // A lock request that arrives while locked gets false and is not queued, so the
              // caller fails at once instead of waiting.
              lockState.response.complete(!locked)
              locked = true
            }
            // Unlock clears the flag whichever caller sent it.
            LockState.UnlockRegistrations -> locked = false
          }
        }
      }
  }

  @ExperimentalCoroutinesApi
  protected suspend fun lockRegistrations(): Boolean {
    val response = CompletableDeferred<Boolean>()
    lockActor.send(LockState.LockRegistrations(response))
    // True means this caller now holds the lock.
    return response.await()
  }

  @ExperimentalCoroutinesApi
  protected suspend fun unlockRegistrations() {
    lockActor.send(LockState.UnlockRegistrations)
  }

  open suspend fun updateConflictingValues(
    registrations: ConflictingRegistrations
  ): List<Registration> {
    val capabilities = repository.capabilities

    if (
      capabilities.contains(RegistrationService.Capability.Authenticated) && !authenticated()
    ) {
      // first() throws NoSuchElementException if add is empty.
      throw AuthenticationRegistrationException(registrations.add.first())
    }

    // The lock is taken before try, so a failed acquisition never runs the finally and never
    // clears a lock held by another caller.
    if (!lockRegistrations()) throw LockedRegistrationsException()
    try {
      return repository.setResolveConflicts(registrations)
    } finally {
      unlockRegistrations()
    }
  }

  open suspend fun updateToNextValue(registration: Registration): Registration {
    val capabilities = repository.capabilities

    if (
      capabilities.contains(RegistrationService.Capability.Authenticated) && !authenticated()
    ) {
      throw AuthenticationRegistrationException(registration)
    }

    // Mandatory registrations come back unchanged, with no lock and no write.
    if (registration.status == RegistrationStatus.Mandatory) return registration

    val newStatus =
      if (
        capabilities.contains(RegistrationService.Capability.WaitListing) &&
          (registration.status == RegistrationStatus.WaitListAvailable ||
            registration.status == RegistrationStatus.WaitListed)
      ) {
        // With waitlisting, WaitListAvailable and WaitListed keep their status, but they still go
        // through the conflict check and are saved.
        registration.status
      } else {
        when (val status = registration.status) {
          null -> return registration
          else -> {
            // Invite sessions toggle between Registered and Invited, and other objects between
            // Registered and NotRegistered, so NotRegistered becomes Registered; any other status
            // returns the input unchanged.
            if (registration.objectIdentifier.objectType == inviteSessionType) {
              when (status) {
                RegistrationStatus.Registered -> RegistrationStatus.Invited
                RegistrationStatus.Invited -> RegistrationStatus.Registered
                else -> return registration
              }
            } else {
              when (status) {
                RegistrationStatus.Registered -> RegistrationStatus.NotRegistered
                RegistrationStatus.NotRegistered -> RegistrationStatus.Registered
                else -> return registration
              }
            }
          }
        }
      }

    if (config.isConflictLock()) {
      if (!lockRegistrations()) throw LockedRegistrationsException()
      try {
        val registeredIds = repository.getRegisteredIds()

        val currentRegistrations =
          repository.getSessions(registration.objectIdentifier.id, registeredIds)

        val conflicts =
          conflictChecker.getConflictingRegistrations(registration, currentRegistrations)

        return if (conflicts.isNotEmpty()) {
          // With ConflictResolution the caller receives both sides and can pass them to
          // updateConflictingValues; without it, only an alert message is raised.
          throw when {
            capabilities.contains(RegistrationService.Capability.ConflictResolution) ->
              ResolveConflictRegistrationException(
                ConflictingRegistrations(listOf(registration), conflicts)
              )
            else -> ConflictRegistrationException(semantics.conflictLockAlertMessage())
          }
        } else {
          repository.set(registration.copy(status = newStatus))
        }
      } finally {
        unlockRegistrations()
      }
    } else {
      // Without the conflict lock the new status is saved directly, with no lock and no conflict
      // check.
      return repository.set(registration.copy(status = newStatus))
    }
  }
}
