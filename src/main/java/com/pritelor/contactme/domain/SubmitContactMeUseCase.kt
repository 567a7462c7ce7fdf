/*
 * Declares submitting a contact request for an object with optional details and source, an event
 * code and sign-in values.
 */
package com.pritelor.contactme.domain

import com.pritelor.contactme.ContactMeResult
import io.reactivex.Observable

interface SubmitContactMeUseCase {
    fun submitContactMe(
        objId: String,
        detailsView: String?,
        source: String?,
        eventCode: String,
        ssoId: String,
        ssoToken: String
    ): Observable<ContactMeResult>
}
