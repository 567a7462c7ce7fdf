/*
 * Builds the login AuthConfig from a fixed default plus the first app info snapshot. Each call
 * makes the default: passwordless login off, no reset page, and the recaptcha page on the live
 * base URL. The snapshot's event then sets passwordless login and the reset URI. When the event or
 * its flag is null, LoginConfig decides.
 */
package com.pritelor.auth.domain

import android.net.Uri

import com.pritelor.auth.config.LoginConfig
import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.config.CONFIG
import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.message.EbApiEndpoint

import io.reactivex.Observable

internal class DefaultAuthConfigUseCase(
        private val loginConfig: LoginConfig,
        private val appInfoProvider: AppInfoProvider
) : AuthConfigUseCase {

    /**
     * If the info stream is empty, only the default is emitted. If it fails after startWith,
     * onErrorReturnItem emits the default again and completes, so a subscriber can see it twice.
     */
    override fun getAuthConfig(): Observable<AuthConfig> {

        val initialAuthConfig = AuthConfig(
                usePasswordlessLogin = false,
                passwordlessLoginRecaptchaUri = buildAuthUrl(),
                forgotPasswordUri = null,
                forgotPasswordOpenExternal = CONFIG.isPasswordRecoveryOpenExternal())

        // Emits the default config first, then the one derived from the current event's settings
        return appInfoProvider.getInfoStream()
                .firstElement()
                .toFlowable()
                .map { appInfo ->
                    val usePasswordless = appInfo.event?.isMagicLinkEnabled ?: loginConfig.isMagicLinkEnabled
                    // A null event or a null reset page URL leaves the reset URI null.
                    val forgotPasswordUri = appInfo.event?.passwordResetPageUrl?.let {
                        Uri.parse(it)
                    }

                    // copy keeps the recaptcha URI and the external-open flag from the default;
                    // e.g. no event and a LoginConfig flag of true gives usePasswordlessLogin true
                    // with a null reset URI.
                    initialAuthConfig.copy(
                            usePasswordlessLogin = usePasswordless,
                            forgotPasswordUri = forgotPasswordUri
                    )
                }
                .startWith(initialAuthConfig)
                .onErrorReturnItem(initialAuthConfig)
                .toObservable()
    }

    /**
     * Joins the live base URL and the recaptcha path with one slash, and runs on every
     * getAuthConfig call.
     */
    private fun buildAuthUrl() = "${EbApiEndpoint.getBaseLiveUrl()}/${loginConfig.recaptchaWebPath}"
}
