/*
 * Declares the remote call that sends a contact request and emits its result as an Observable.
 */
package com.pritelor.contactme.data

import com.pritelor.contactme.ContactMeResult
import io.reactivex.Observable

interface ContactMeService {
    fun contactMe(
        id: String,
        detailsView: String?,
        source: String?,
        apikey: String,
        sso_user_id: String,
        sso_token: String
    ): Observable<ContactMeResult>
}
