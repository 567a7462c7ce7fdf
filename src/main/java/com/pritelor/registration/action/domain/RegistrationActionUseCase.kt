/*
 * Turns a registration action into a stream of UI-state models. invoke builds a coroutine flow and
 * exposes it as an RxJava Observable. The flow does one of four things: it re-emits the action
 * unchanged, resets a finished action to Toggle, reports the fixed mandatory message, or emits
 * Loading followed by the outcome of a call to RegistrationUseCase. Conflict resolution first
 * emits Loading for every added and removed registration, then emits the resolved list. Each
 * exception the use case throws becomes an Error or Conflicted state, with messages taken from the
 * config, and blank exception messages are replaced by the configured failure message.
 */
package com.pritelor.registration.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.LocalRegistrationException
import com.pritelor.registration.api.LockedRegistrationsException
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationException
import com.pritelor.registration.api.RegistrationStatus.CannotRegister
import com.pritelor.registration.api.RegistrationStatus.Invited
import com.pritelor.registration.api.RegistrationStatus.Mandatory
import com.pritelor.registration.api.RegistrationStatus.NotRegistered
import com.pritelor.registration.api.RegistrationStatus.Registered
import com.pritelor.registration.api.RegistrationStatus.WaitListAvailable
import com.pritelor.registration.api.RegistrationStatus.WaitListed
import com.pritelor.registration.api.RemoteRegistrationException
import com.pritelor.registration.api.ResolveConflictRegistrationException
import com.pritelor.registration.feature.domain.RegistrationUseCase
import io.reactivex.Observable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable

/**
 * The protected helpers are all open, so a subclass can replace how states and messages are chosen
 * without changing the flow in invoke.
 */
open class RegistrationActionUseCase(
        private val config: RegistrationActionConfig,
        private val registrationUseCase: RegistrationUseCase) : ActionInvokeUseCase<RegistrationActionModel> {

    override fun invoke(action: RegistrationActionModel): Observable<RegistrationActionModel> {
        return flow {
            // The first matching branch wins. Unset and CannotRegister pass through untouched, and
            // Error or Success become Toggle. Any other state, Toggle included, gives null and
            // falls through, so a Toggle action leads to an update call.
            val modelEvent = when {
                action.state is RegistrationActionState.Unset -> action
                action.registration.status == CannotRegister -> action
                action.state is RegistrationActionState.Error -> {
                    action.copy(state = RegistrationActionState.Toggle)
                }
                action.state is RegistrationActionState.Success -> {
                    action.copy(state = RegistrationActionState.Toggle)
                }
                else -> null
            }
            //Only trigger a Loading state if we are ready for it
            if (modelEvent != null) {
                emit(modelEvent)
                return@flow
            } else if (action.registration.status == Mandatory) {
                emit(action.copy(state = RegistrationActionState.Success(config.mandatoryMessage())))
                return@flow
            } else if (action.state is RegistrationActionState.ResolveConflict) {
                (action.state as RegistrationActionState.ResolveConflict).conflictingRegistrations.apply {
                    (add + remove).forEach {
                        // Each conflicting registration gets a fresh Loading model rather than a
                        // copy of the action, so every affected entry shows as busy before the
                        // single resolving call.
                        emit(RegistrationActionModel(it, RegistrationActionState.Loading))
                    }
                }
                val resolveEvent = updateConflictingRegistrations(
                        action,
                        (action.state as RegistrationActionState.ResolveConflict).conflictingRegistrations)
                // Results are emitted one at a time only after the whole call returns, and entries
                // dropped by the NotRegistered filter get no final state.
                resolveEvent.forEach { emit(it) }
                return@flow
            }

            // A plain update always emits exactly two models: Loading first, then the outcome.
            emit(action.copy(state = RegistrationActionState.Loading))

            val event = updateRegistration(action)
            emit(event)
        }.asObservable()
    }

    /**
     * Each returned registration is compared with the action's own registration to choose Success
     * or Error. Catch clauses are tried in order, so the generic Exception branch only sees
     * failures that no earlier clause matched.
     */
    open suspend fun updateConflictingRegistrations(model: RegistrationActionModel, registrations: ConflictingRegistrations): List<RegistrationActionModel> {
        return try {
            registrationUseCase.updateConflictingValues(registrations)
                    .filter { it.status != NotRegistered }
                    .map {
                        val state = resolveRegistrationState(model.registration, it)
                        RegistrationActionModel(it, state)
                    }
        } catch (e: RemoteRegistrationException) {
            conflictErrorModels(model, registrations, e)
        } catch (e: AuthenticationRegistrationException) {
            // Authentication and lock failures yield a single Error model for the action alone,
            // while the other failures yield one model per conflicting registration.
            listOf(model.copy(state = RegistrationActionState.Error(e)))
        } catch (e: LockedRegistrationsException) {
            listOf(model.copy(state = RegistrationActionState.Error(e)))
        } catch (e: LocalRegistrationException) {
            conflictErrorModels(model, registrations, e)
        } catch (e: RegistrationException) {
            // Example: a RegistrationException with an empty message is rebuilt with
            // config.failureMessage(), keeping the action's registration and the original cause.
            val e2 = if (e.message.isNullOrEmpty()) RegistrationException(model.registration, config.failureMessage(), e.cause) else e
            conflictErrorModels(model, registrations, e2)
        } catch (e: Exception) {
            conflictErrorModels(model, registrations, RegistrationException(model.registration, config.failureMessage(), e))
        }
    }

    protected open suspend fun updateRegistration(model: RegistrationActionModel): RegistrationActionModel {
        return try {
            // Asks the use case for the registration's next value. The model keeps its old
            // registration whenever this throws.
            val registration = registrationUseCase.updateToNextValue(model.registration)
            model.copy(registration = registration, state = resolveStatusState(model.registration, registration))
        } catch (e: RemoteRegistrationException) {
            // Remote failures go through remoteErrorState, so server error codes can map to
            // configured text.
            model.copy(state = remoteErrorState(e))
        } catch (e: AuthenticationRegistrationException) {
            model.copy(state = RegistrationActionState.Error(e))
        } catch (e: ConflictRegistrationException) {
            model.copy(state = RegistrationActionState.Error(e))
        } catch (e: ResolveConflictRegistrationException) {
            // Conflicted carries the conflicting registrations from the exception, not an error
            // message.
            model.copy(state = RegistrationActionState.Conflicted(e.conflictingRegistrations))
        } catch (e: LockedRegistrationsException) {
            model.copy(state = RegistrationActionState.Error(e))
        } catch (e: LocalRegistrationException) {
            model.copy(state = RegistrationActionState.Error(e))
        } catch (e: RegistrationException) {
            val e2 = if (e.message.isNullOrEmpty()) RegistrationException(model.registration, config.failureMessage(), e.cause) else e
            model.copy(state = RegistrationActionState.Error(e2))
        } catch (e: Exception) {
            model.copy(state = RegistrationActionState.Error(
                    RegistrationException(model.registration, config.failureMessage(), e)))
        }
    }

    /**
     * Only the entry equal to the action's registration carries the real exception. Every other
     * entry gets an Error wrapping a bare Throwable with no message.
     */
    protected open fun conflictErrorModels(action: RegistrationActionModel, conflictingRegistrations: ConflictingRegistrations, e: Exception): List<RegistrationActionModel> {
        return (conflictingRegistrations.add + conflictingRegistrations.remove).map {
            if (action.registration == it)
                action.copy(state = RegistrationActionState.Error(e))
            else RegistrationActionModel(it, RegistrationActionState.Error(Throwable()))
        }
    }

    protected open fun resolveRegistrationState(previousRegistration: Registration, newRegistration: Registration): RegistrationActionState {
        // An unchanged registration after the call counts as a failure.
        return if (previousRegistration == newRegistration) {
            RegistrationActionState.Error(RegistrationException(previousRegistration, config.failureMessage()))
        } else RegistrationActionState.Success(config.dropSwapSuccessMessage())
    }

    protected open fun resolveStatusState(previousRegistration: Registration, newRegistration: Registration): RegistrationActionState {
        if (previousRegistration == newRegistration) {
            return RegistrationActionState.Error(RegistrationException(previousRegistration, config.failureMessage()))
        }
        // Example: a change to WaitListed gives Success with addWaitlistedMessage, while
        // CannotRegister or any unlisted status gives null and ends as Error with the failure
        // message.
        val text = when (newRegistration.status) {
            WaitListAvailable -> config.addWaitlistMessage()
            WaitListed -> config.addWaitlistedMessage()
            Registered -> config.addSuccessMessage()
            NotRegistered, Invited -> config.removeSuccessMessage()
            Mandatory -> config.mandatoryMessage()
            else -> null
        }
        // A null text from any branch also falls back to Error.
        return text?.let(RegistrationActionState::Success)
                ?: RegistrationActionState.Error(RegistrationException(previousRegistration, config.failureMessage()))
    }

    protected open fun remoteErrorState(remoteException: RemoteRegistrationException): RegistrationActionState {
        // A configured mapping for the error code takes precedence even when the exception has its
        // own message. Otherwise the exception's message is used, or the failure message if that
        // is null or empty.
        val message = if (config.errorMessageMapping().containsKey(remoteException.errorCode)) {
            config.errorMessageMapping()[remoteException.errorCode]
        } else {
            remoteException.message
                    .let { if (it.isNullOrEmpty()) config.failureMessage() else it }
        }
        // The new exception uses the registration stored in the remote exception and keeps that
        // exception as its cause.
        return RegistrationActionState.Error(RegistrationException(remoteException.registration, message, remoteException))
    }
}
