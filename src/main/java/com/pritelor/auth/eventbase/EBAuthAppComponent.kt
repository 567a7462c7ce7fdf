/*
 * Supplies the auth provider by pairing the product with an Authenticator chosen on each read. The
 * shared AttendeeApi instance is used when it is an Authenticator; otherwise an overridable
 * factory makes a fresh AttendeeApiWithLoginV2.
 */
package com.pritelor.auth.eventbase

import com.pritelor.auth.AuthAppComponent
import com.pritelor.auth.authentication.Authenticator
import com.pritelor.auth.provider.AuthProvider
import com.pritelor.auth.provider.EBAuthProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.AttendeeApiWithLoginV2

internal open class EBAuthAppComponent(private val product: Product) : AuthAppComponent {

    /**
     * Each read builds a new EBAuthProvider and repeats the lookup, so the lazy clients inside one
     * provider are not shared with another.
     */
    override val authProvider: AuthProvider
        get() = EBAuthProvider(product, createAuthenticator())

    internal open fun createAuthenticator(): Authenticator {
        val api = AttendeeApi.getInstance()

        if (api is Authenticator) {
            // Reuse the shared AttendeeApi when it already implements Authenticator
            return api
        }

        return createAttendeeApi()
    }

    /**
     * Makes a new instance on every call and caches nothing; subclasses can override it to supply
     * a different one.
     */
    protected open fun createAttendeeApi(): AttendeeApiWithLoginV2 {
        return AttendeeApiWithLoginV2()
    }
}
