/*
 * Turns repository interests into action models with the Toggle state. getActions and getUpdates
 * stream them as observables, while getAction does a single blocking lookup. getUnsetAction builds
 * a placeholder without touching the repository.
 */
package com.pritelor.interests.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.feature.data.Interest
import com.pritelor.interests.feature.data.InterestsRepository
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit

class InterestActionSource(private val interestRepo: InterestsRepository): ActionSource<InterestActionModel> {
    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<InterestActionModel>> {
        // The repository result is mapped one interest at a time and then bridged from a coroutine
        // flow to an Rx observable.
        return interestRepo.getInterests(objectIdentifiers)
                .map { InterestActionModel(it, InterestActionState.Toggle) }
                .asObservable()
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .filter { it.isNotEmpty() }
    }

    override fun getUpdates(): Observable<InterestActionModel> {
        return interestRepo.observeInterestsRx().map { InterestActionModel(it, InterestActionState.Toggle) }
    }

    override fun getAction(objectIdentifier: ObjectIdentifier): InterestActionModel? {
        // Blocks the calling thread until the suspending lookup returns.
        return runBlocking {
            val interest = interestRepo.findInterest(objectIdentifier)
            if (interest != null) {
                InterestActionModel(interest, InterestActionState.Toggle)
            } else {
                // A missing interest gives an Error model with no cause instead of null.
                InterestActionModel(Interest(objectIdentifier), InterestActionState.Error(null))
            }
        }
    }

    override fun getUnsetAction(objectIdentifier: ObjectIdentifier): InterestActionModel {
        return InterestActionModel(Interest(objectIdentifier), InterestActionState.Unset)
    }
}
