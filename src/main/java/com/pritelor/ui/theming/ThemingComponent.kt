package com.pritelor.ui.theming

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.ui.theming.config.ThemingConfig
import com.pritelor.ui.theming.data.ThemeRepo
import com.pritelor.ui.theming.data.local.PrefVersionHashPersistence
import com.pritelor.ui.theming.data.local.PrefsThemeCache
import com.pritelor.ui.theming.data.remote.EBThemeService
import com.pritelor.ui.theming.domain.ThemeForFeatureUseCase
import com.pritelor.ui.theming.view.DefaultThemeResolver
import com.pritelor.ui.theming.view.ThemeResolver
import okhttp3.OkHttpClient

/**
 * ThemingComponent is the dependency container for everything related to theming:
 * configuration, remote theme service, local cache and version persistence, the theme
 * repository, the feature use case and the theme resolver. All dependencies are created lazily.
 *
 * @param context Context used for accessing config and Android resources.
 * @param product Product instance used to look up other app components such as app info.
 */
open class ThemingComponent(private val context: Context, private val product: Product) : AppComponent {

    /**
     * One helper is shared by both the theme cache and the version hash store.
     */
    private val preferenceHelper = PreferenceHelper()

    // Lazily built OkHttpClient used by the theme service
    private val okHttpClient: OkHttpClient by lazy {
        // Nothing is built until the theme service is first needed.
        val builder = EbOkHttp.Builder()
        builder.withAccessToken(product.getAppComponent(UserManager::class.java))
        // The lookup fails if the component returned for AppInfoProvider is of another type.
        builder.withAppInfo(product.getAppComponent(AppInfoProvider::class.java))
        builder.build()
    }

    // App configuration related to theming like endpoint base URLs
    private val themingConfig by lazy {
        // Every serviceBaseUrl read goes back to Settings, because only this object is cached, not
        // the URL.
        ThemingConfig(context)
    }

    // Remote service for fetching themes
    protected open val themeService: EBThemeService by lazy {
        // The base URL is read once here, so a later Settings change won't reach an already built
        // service.
        EBThemeService(
            okHttpClient,
            themingConfig.serviceBaseUrl,
            product.getAppComponent(AppInfoProvider::class.java)
        )
    }

    // Local cache for theme values
    protected open val themeCache: PrefsThemeCache by lazy {
        PrefsThemeCache(preferenceHelper)
    }

    // Persistence for tracking theme version hash
    protected open val versionHashPersistence: PrefVersionHashPersistence by lazy {
        PrefVersionHashPersistence(preferenceHelper)
    }

    // Repository combining remote, local, and version info to manage theme state
    protected open val themeRepo: ThemeRepo by lazy {
        // Because these properties are open and lazy, a subclass override of any of them is what
        // the repo receives.
        ThemeRepo(themeService, themeCache, versionHashPersistence)
    }

    // Use case for retrieving theme values for a feature
    open val themeForFeatureUseCase: ThemeForFeatureUseCase by lazy {
        ThemeForFeatureUseCase(themeRepo)
    }

    // Theme resolver backed by the use case above
    open val themeResolver: ThemeResolver by lazy {
        DefaultThemeResolver(themeForFeatureUseCase)
    }

    // No-op
    override fun onRelease() {}
}
