/*
 * Exposes the attendee login state as an Observable. It is open, so subclasses can override
 * observeLoggedIn.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class LoginInteractor(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()
) {

    open fun observeLoggedIn(): Observable<Boolean> {
        // The state is read at each subscription. One value is emitted, then the Observable
        // completes.
        return Single.create<Boolean> {
            it.onSuccess(attendeeApi.isLoggedIn)
        }.toObservable()
    }
}
