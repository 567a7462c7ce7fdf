/*
 * Turns an interest action into a stream of action states for an RxJava consumer: a coroutine flow
 * emits copies of the action and is converted to an Observable. Unset passes through unchanged and
 * Reset becomes Toggle. Otherwise the interest is advanced to its next value through
 * InterestUseCase, unless it is locked.
 */
package com.pritelor.interests.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.domain.InterestUseCase
import io.reactivex.Observable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable

open class InterestActionUseCase(private val interestUseCase: InterestUseCase) : ActionInvokeUseCase<InterestActionModel> {
    override fun invoke(action: InterestActionModel): Observable<InterestActionModel> {
        return flow {
            when {
                action.state == InterestActionState.Unset -> emit(action)
                action.state == InterestActionState.Reset -> emit(action.copy(state = InterestActionState.Toggle))
                // This is checked after the state cases, so a locked interest with a Reset action
                // still becomes Toggle. Any other locked action is emitted unchanged, with no
                // update.
                action.interest.status == InterestStatus.Locked -> {
                    emit(action)
                }
                else -> {
                    // Loading is emitted before the update starts. Each value the update flow
                    // yields is then emitted as a new copy carrying that interest.
                    emit(action.copy(state = InterestActionState.Loading))
                    // Errors are reported to the outer flow as an Error state
                    interestUseCase.updateToNextValue(action.interest).catch { error ->
                        emit(action.copy(state = InterestActionState.Error(error)))
                    }.collect { save ->
                        emit(action.copy(interest = save))
                    }
                }
            }
        }.asObservable()
    }
}
