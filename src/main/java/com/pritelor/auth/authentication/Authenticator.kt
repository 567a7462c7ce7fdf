package com.pritelor.auth.authentication

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Login reports its outcome as emitted Boolean values; logOut completes without a value.
 */
interface Authenticator {

    /**
     * Logs in with the given username and password.
     */
    fun login(username: String, password: String): Observable<Boolean>

    /**
     * Logs out the current user.
     */
    fun logOut(): Completable
}
