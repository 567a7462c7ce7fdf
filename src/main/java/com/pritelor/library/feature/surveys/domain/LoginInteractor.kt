/*
 * Wraps the attendee API's synchronous login flag in an Rx stream that emits one value and then
 * completes.
 */
package com.pritelor.library.feature.surveys.domain

import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class LoginInteractor(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()
) {

    open fun isLoggedIn(): Observable<Boolean> {
        // The flag is read on each subscription, not when isLoggedIn is called.
        return Single.create<Boolean> { state ->
            state.onSuccess(attendeeApi.isLoggedIn)
        }.toObservable()
    }
}
