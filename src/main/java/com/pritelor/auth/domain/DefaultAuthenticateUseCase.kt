/*
 * Implements login and logout by passing each call straight to the injected Authenticator, with no
 * scheduling or error handling added.
 */
package com.pritelor.auth.domain

import com.pritelor.auth.authentication.Authenticator

import io.reactivex.Completable
import io.reactivex.Observable

internal open class DefaultAuthenticateUseCase(private val authenticator: Authenticator) : AuthenticateUseCase {

    override fun login(username: String, password: String): Observable<Boolean> {
        return authenticator.login(username, password)
    }

    override fun logout(): Completable {
        return authenticator.logOut()
    }
}
