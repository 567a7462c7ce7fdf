/*
 * Exposes the auth provider on top of the core application component.
 */
package com.pritelor.auth

import com.pritelor.auth.provider.AuthProvider
import com.pritelor.core.AppComponent

interface AuthAppComponent : AppComponent {

    val authProvider: AuthProvider
}
