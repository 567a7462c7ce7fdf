package com.pritelor.proxy.retrofit

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyOkHttp
import com.selbero.azimov.services.Sync
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Service provider for [ProxyApi].
 */
open class ProxyApiServiceProvider(
    /** Configuration provider. */
    private val config: ProxyConfig = ProxyConfig(),

    /** App info provider. */
    private val appInfoProvider: AppInfoProvider =
        Product.getInstance().getAppComponent(AppInfoProvider::class),

    /** Enable logging. */
    private val loggingEnabled: Boolean = false,
) {

    /** [OkHttpClient] instance. */
    protected open val okHttpClient: OkHttpClient by lazy {
        // Built once on first access. Every Retrofit from createRetrofit shares this client and
        // its connection pool.
        ProxyOkHttp.Builder()
            .apply { if (loggingEnabled) disableResponseErrorHandling() }
            .build()
    }

    /** [ErrorResponseParser] instance. */
    open val errorResponseParser: ErrorResponseParser by lazy { DefaultErrorResponseParser(createRetrofit()) }

    /** Construct [Retrofit] */
    protected open fun createRetrofit(): Retrofit {
        // Each call builds a new Retrofit, so createProxyApi and errorResponseParser get separate
        // instances over the same client. Retrofit rejects a config.host whose path does not end
        // in "/" by throwing IllegalArgumentException here.
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(config.host)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /** [ProxyApi] instance. */
    open fun createProxyApi(): ProxyApi = createRetrofit().create(ProxyApi::class.java)

    // ---- Everything below this is extern info from user / host app ----

    /** Info used to configure the calls to the API. */
    open val configInfo: ProxyApiConfigInfo
        get() = ProxyApiConfigInfo(
            version = config.version,
            eventCode = config.eventCode?.takeIf { it.isNotEmpty() }
                ?: appInfoProvider.createInfo().eventCode
                ?: throw ProxyConfigurationException("eventCode is empty"),
            ssoId = userId,
            ssoToken = token,
        )

    /** Current user id. */
    protected open val userId: String get() = Sync.getExternalUserId()

    /** Current token. */
    protected open val token: String get() = Sync.getExternalToken()

    /** Determines if the client is authenticated (has a valid userId and token). */
    open val isAuthenticated: Boolean get() = userId.isNotEmpty() && token.isNotEmpty()
}
