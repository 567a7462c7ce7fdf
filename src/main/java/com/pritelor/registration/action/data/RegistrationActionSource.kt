/*
 * Turns registrations from the repository into action models for object identifiers: a found
 * registration gets the Toggle state, and a failed or empty lookup gets an Error state on a bare
 * Registration. getActions converts a coroutine Flow into an RxJava Observable of batched lists,
 * getUpdates follows repository change events, getAction blocks for one lookup, and getUnsetAction
 * builds an Unset model without touching the repository.
 */
package com.pritelor.registration.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationException
import com.pritelor.registration.feature.data.RegistrationRepository
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable

open class RegistrationActionSource(protected val registrationRepository: RegistrationRepository) : ActionSource<RegistrationActionModel> {

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<RegistrationActionModel>> = registrationRepository
        .getRegistrationsFor(objectIdentifiers.toSet())
        .map { registration ->
            RegistrationActionModel(
                registration = registration,
                state = RegistrationActionState.Toggle
            )
        }
        // On failure, report an error state for every requested identifier
        .catch {
            // The error models cover the whole requested list, not only identifiers not yet
            // emitted, and each carries the caught throwable as its reason.
            emitAll(flow = objectIdentifiers
                .asFlow()
                .map { objectIdentifier ->
                    Registration(
                        objectIdentifier = objectIdentifier
                    )
                }
                .map { registration ->
                    RegistrationActionModel(
                        registration = registration,
                        state = RegistrationActionState.Error(reason = it)
                    )
                }
            )
        }
        .asObservable()
        // Batch emissions into lists of at most 1000 items every 400 ms
        .buffer(400, TimeUnit.MILLISECONDS, 1000)
        .filter { it.isNotEmpty() }

    /**
     * distinctUntilChanged compares consecutive models with equals, so a repeated identical change
     * event reaches subscribers only once.
     */
    override fun getUpdates(): Observable<RegistrationActionModel> = registrationRepository
        .observeChanges()
        .map { registration ->
            RegistrationActionModel(
                registration = registration,
                state = RegistrationActionState.Toggle
            )
        }
        .distinctUntilChanged()

    /**
     * runBlocking blocks the calling thread until the repository lookup finishes.
     */
    override fun getAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel = runBlocking {
        try {
            registrationRepository
                .get(linkedObject = objectIdentifier)
                ?.let { registration ->
                    RegistrationActionModel(
                        registration = registration,
                        state = RegistrationActionState.Toggle
                    )
                }
        }
        catch (e: RegistrationException) {
            RegistrationActionModel(
                registration = Registration(
                    objectIdentifier = objectIdentifier
                ),
                state = RegistrationActionState.Error(reason = e)
            )
        }
        ?: RegistrationActionModel(
            registration = Registration(
                objectIdentifier = objectIdentifier
            ),
            state = RegistrationActionState.Error(reason = null)
        )
    }

    /**
     * Builds the model directly, so it never fails or blocks.
     */
    override fun getUnsetAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel = RegistrationActionModel(
        registration = Registration(
            objectIdentifier = objectIdentifier
        ),
        state = RegistrationActionState.Unset
    )

}
