/*
 * Contract for username-and-password login that emits Booleans, and for logout as a Completable.
 */
package com.pritelor.auth.domain

import io.reactivex.Completable
import io.reactivex.Observable

interface AuthenticateUseCase {
    fun login(username: String, password: String): Observable<Boolean>
    fun logout(): Completable
}
