/*
 * Checks a contact request and passes it to the service on the IO scheduler. Service failures
 * become an unsuccessful result instead of an error.
 */
package com.pritelor.contactme.domain

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.data.ContactMeService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

open class DefaultSubmitContactMeUseCase(private val service: ContactMeService) : SubmitContactMeUseCase {
    override fun submitContactMe(
        objId: String,
        detailsView: String?,
        source: String?,
        eventCode: String,
        ssoId: String,
        ssoToken: String
    ): Observable<ContactMeResult> {
        // Only objId and eventCode are checked, and both must be non-blank. The nullable details
        // and source and the sign-in values pass through unchecked.
        return if (objId.isNotBlank() && eventCode.isNotBlank()) {
            // eventCode fills the service's apikey parameter position.
            service.contactMe(objId, detailsView, source, eventCode, ssoId, ssoToken)
                .subscribeOn(Schedulers.io())
                .onErrorReturn {
                    // Any upstream error is swallowed here, so an Observable error reaches
                    // subscribers only from the validation branch below.
                    ContactMeResult(success = false)
                }
        } else {
            Observable.error(Exception("Object ID or event code is not provided."))
        }
    }
}
