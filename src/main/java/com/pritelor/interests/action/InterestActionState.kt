/*
 * Possible states of an interest action; only Error carries data, an optional cause.
 */
package com.pritelor.interests.action

sealed class InterestActionState {
    object Unset: InterestActionState()
    object Toggle: InterestActionState()
    object Reset: InterestActionState()
    object Loading: InterestActionState()
    data class Error(val reason: Throwable?): InterestActionState()
}
