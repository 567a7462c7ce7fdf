/*
 * Contract for a stream of AuthConfig values that describe how login behaves.
 */
package com.pritelor.auth.domain

import com.pritelor.auth.data.model.AuthConfig

import io.reactivex.Observable

interface AuthConfigUseCase {
    fun getAuthConfig(): Observable<AuthConfig>
}
