/*
 * Contract for an RxJava Observable that emits personal-time records one at a time.
 */
package com.pritelor.personaltimes.app.domain

import io.reactivex.Observable

interface GetPersonalTimesUseCase {
    /**
     * Emits the [PersonalTimeDTO]s.
     */
    fun getPersonalTimes(): Observable<PersonalTimeDTO>
}
