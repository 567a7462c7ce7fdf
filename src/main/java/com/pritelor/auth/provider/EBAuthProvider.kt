/*
 * Wires the default use cases to a product and an Authenticator. The passwordless network pieces
 * are built lazily once per provider and then shared: an OkHttp client with default pins and the
 * product's app info, the API base URL, and the service that uses both. Each use case property, by
 * contrast, returns a new wrapper on every read.
 */
package com.pritelor.auth.provider

import com.pritelor.auth.authentication.Authenticator
import com.pritelor.auth.config.LoginConfig
import com.pritelor.auth.data.remote.EBPasswordlessLoginService
import com.pritelor.auth.domain.AuthConfigUseCase
import com.pritelor.auth.domain.AuthenticateUseCase
import com.pritelor.auth.domain.DefaultAuthConfigUseCase
import com.pritelor.auth.domain.DefaultAuthenticateUseCase
import com.pritelor.auth.domain.DefaultPasswordlessLoginUseCase
import com.pritelor.auth.domain.DefaultValidateInputUseCase
import com.pritelor.auth.domain.PasswordlessLoginUseCase
import com.pritelor.auth.domain.ValidateInputUseCase
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.selbero.azimov.message.EbApiEndpoint

class EBAuthProvider(
        private val product: Product,
        private val authenticator: Authenticator
) : AuthProvider {

    /**
     * Built on first use of passwordlessLoginService. The lookup throws if the component is missing
     * or is not an AppInfoProvider.
     */
    private val okHttpClient by lazy {
        val okHttpClientBuilder = EbOkHttp.Builder()
        okHttpClientBuilder.withDefaultPins()
        okHttpClientBuilder.withAppInfo(product.getAppComponent(AppInfoProvider::class.java))
        okHttpClientBuilder.build()
    }

    /**
     * Fetched on first use and cached for this provider's lifetime. This is the plain base URL,
     * not the live one used for the recaptcha page.
     */
    private val baseUrl by lazy {
        EbApiEndpoint.getBaseUrl()
    }

    /**
     * The first read also builds okHttpClient and baseUrl. Kotlin's default lazy is synchronized,
     * so concurrent first reads still create only one service.
     */
    private val passwordlessLoginService by lazy {
        EBPasswordlessLoginService(okHttpClient, baseUrl)
    }

    override val validateInputUseCase: ValidateInputUseCase
        get() = DefaultValidateInputUseCase()

    /**
     * A new LoginConfig is made on every read. The lookup throws if no AppInfoProvider is found.
     */
    override val authConfigUseCase: AuthConfigUseCase
        get() = DefaultAuthConfigUseCase(LoginConfig(), product.getAppComponent(AppInfoProvider::class))

    /**
     * Each read makes a new wrapper, but all of them share the one lazily created service.
     */
    override val passwordlessLoginUseCase: PasswordlessLoginUseCase
        get() = DefaultPasswordlessLoginUseCase(passwordlessLoginService)

    /**
     * Each wrapper delegates to the same authenticator given to the constructor.
     */
    override val authenticateUseCase: AuthenticateUseCase
        get() = DefaultAuthenticateUseCase(authenticator)
}
