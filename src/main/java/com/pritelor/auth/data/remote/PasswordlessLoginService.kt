/*
 * Sends a login email for an event, reporting success and throttling.
 */
package com.pritelor.auth.data.remote

import com.pritelor.auth.data.model.SendEmailResult
import io.reactivex.Single

interface PasswordlessLoginService {

    fun sendLoginEmail(eventCode: String, email: String, token: String?): Single<SendEmailResult>
}
