/*
 * Assembles OkHttpClient instances. Builder wraps one OkHttpClient.Builder, and each configuration
 * method adds an interceptor, authenticator, cache or certificate pinner to it, then returns the
 * same Builder for chaining. Application interceptors run in the order they are added, so
 * RefreshTokenInterceptor only sees an Authorization header set by interceptors added before it.
 * build() always installs a dispatcher on the ThreadManager executor service.
 */
package com.pritelor.core.http.okhttp

import android.content.Context
import com.pritelor.core.http.SSLPinningRegistry
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.services.SaveProfileCompat
import com.selbero.azimov.services.ThreadManager
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import java.io.File

class EbOkHttp {

    class Builder(private val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()) {

        fun withAccessToken(userManager: UserManager): Builder {
            clientBuilder.addInterceptor(AccessTokenInterceptor(userManager))

            return this
        }

        fun withAppInfo(appInfoProvider: AppInfoProvider, ownHostsOnly: Boolean = false): Builder {
            clientBuilder.addInterceptor(AppInfoInterceptor(appInfoProvider, ownHostsOnly))

            return this
        }

        fun withAuthenticator(userManager: UserManager): Builder {
            // A client holds a single authenticator, so a later call replaces this one instead of
            // adding another.
            clientBuilder.authenticator(
                AccessTokenAuthenticator(userManager)
            )

            return this
        }

        fun build(): OkHttpClient = configureDispatcher().build()

        /**
         * It is public and returns the raw OkHttpClient.Builder, so callers can keep configuring
         * it. Each call creates a new Dispatcher.
         */
        fun configureDispatcher(): OkHttpClient.Builder {
            val dispatcher = Dispatcher(ThreadManager.getInstance().executorService)

            return clientBuilder
                .dispatcher(dispatcher)
        }

        fun withCache(context: Context): Builder {
            // 24 * 1024 * 1024 is 25,165,824 bytes, a 24 MiB disk cache kept under the app's cache
            // directory.
            val cacheSize = 24 * 1024 * 1024L
            val cacheDirectory = File(context.cacheDir, "http_cache/")
            val cache = Cache(cacheDirectory, cacheSize)

            clientBuilder.cache(cache)

            return this
        }

        fun applyPins(pinBuilder: CertificatePinner.Builder = CertificatePinner.Builder()): Builder {
            // When the debug setting disables pinning, no pinner is set here and pinBuilder is
            // left unused.
            if (!DebugSettings.getInstance().debugDisableSslPinning) {
                product()
                    .getAppComponent(SSLPinningRegistry::class)
                    .getPins()
                    .forEach { pinBuilder.add(it.hostname, *it.hashes) }
                clientBuilder.certificatePinner(pinBuilder.build())
            }

            return this
        }

        fun withForceHttps(): Builder {
            clientBuilder.addInterceptor(ForceHttpsInterceptor())

            return this
        }

        fun withRefreshToken(
            userManager: UserManager,
            appInfoProvider: AppInfoProvider,
            baseUrl: String = EbApiEndpoint.getBaseUrl(),
            saveProfileCompat: SaveProfileCompat = SaveProfileCompat()
        ): Builder {
            clientBuilder.addInterceptor(
                RefreshTokenInterceptor(
                    userManager,
                    appInfoProvider,
                    AccessTokenInterceptor(userManager),
                    baseUrl,
                    saveProfileCompat
                )
            )

            return this
        }

        fun withDefaultPins(): Builder {
            return this.applyPins(CertificatePinner.Builder())
        }
    }

    companion object {
        /**
         * toMediaTypeOrNull yields null instead of throwing if the string cannot be parsed.
         * JvmField exposes the value to Java as a plain static field.
         */
        @JvmField
        val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    }
}
