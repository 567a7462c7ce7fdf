/*
 * Supplies the core set of components for a product, which a host can register as one module. Each
 * entry pairs a component with the class it is filed under and, for some entries, a lazy
 * initializer. Both component arrays are produced by getters rather than stored. As a result,
 * every read constructs fresh instances of every component instead of handing back earlier ones.
 * The context and product given to the constructor are shared by many of these components.
 */
package com.pritelor.core

import android.content.Context

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsLazyInitializer
import com.pritelor.appdatabase.AppData
import com.pritelor.appdatabase.AppDataAppComponentLazyInitializer
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.BeaconComponentLazyInit
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.http.SSLPinningRegistry
import com.pritelor.core.model.AppInfoLazyInit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.time.DefaultTimeComponent
import com.pritelor.core.time.TimeComponent
import com.pritelor.core.user.UserManager
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.DatabaseLazyInit
import com.pritelor.detail.DefaultDetailScreenComponent
import com.pritelor.detail.DetailScreenComponent
import com.pritelor.multievent.DefaultMEGComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.player.service.AudioServiceManager
import com.pritelor.player.service.GenericAudioServiceManager
import com.pritelor.router.RouterComponent
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.map.DefaultMapComponent
import com.pritelor.screen.map.MapComponent
import com.pritelor.screen.tos.TosComponent
import com.pritelor.ui.theming.ThemingComponent
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.services.MeetingsApi
import com.selbero.azimov.services.NoteSyncApi

/**
 * Loads components from the Core of the app.
 */
class CoreModule(private val context: Context, private val product: Product) : Module {

    /**
     * A fixed label, unlike version, which depends on the context's resources.
     */
    override val name: String = "Core"

    /**
     * Resolved once, when the module is constructed, from the product_version string resource of
     * the given context.
     */
    override val version: String = context.getString(R.string.product_version)

    /**
     * The first element of each bundle is the type the component is filed under, and it can differ
     * from the instance's own class. For example, MEGComponent is backed by DefaultMEGComponent,
     * AnalyticsComponent by DefaultAnalyticsComponent and AudioServiceManager by
     * GenericAudioServiceManager. Only some bundles carry a third argument, a lazy initializer:
     * AppInfoProvider, DatabaseComponent, AppData, AnalyticsComponent, UserManager and
     * BeaconComponent. The others leave it at its null default.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(
                SSLPinningRegistry::class,
                SSLPinningRegistry()
            ),
            ComponentBundle(
                SecureStorage::class,
                SecureStorage(context)
            ),
            ComponentBundle(
                AppInfoProvider::class,
                AppInfoProvider(
                    context,
                    product    ),
                   AppInfoLazyInit(
                        product.crashReportManager
                    )
            ),
            ComponentBundle(
                DatabaseComponent::class,
                DatabaseComponent(
                    context,
                    product
                ),
                DatabaseLazyInit(Controller.getInstance())
            ),
            ComponentBundle(
                AppData::class,
                AppData(context, product),
                AppDataAppComponentLazyInitializer()
            ),
            ComponentBundle(
                MEGComponent::class,
                DefaultMEGComponent(context)
            ),

            ComponentBundle(
                AnalyticsComponent::class,
                DefaultAnalyticsComponent(context, product,   PreferenceHelper()),
                DefaultAnalyticsLazyInitializer(context)
            ),
            ComponentBundle(
                UserManager::class,
                UserManager(),
                com.pritelor.core.user.UserManagerLazyInit()
            ),
            ComponentBundle(
                RouterComponent::class,
                RouterComponent()
            ),
            ComponentBundle(
                NavigationComponent::class,
                NavigationComponent()
            ),
            ComponentBundle(
                ThemingComponent::class,
                ThemingComponent(context, product)
            ),
            ComponentBundle(
                BeaconComponent::class,
                BeaconComponent(product),
                BeaconComponentLazyInit(product)
            ),
            ComponentBundle(
                AudioServiceManager::class,
                GenericAudioServiceManager(context)
            ),
            ComponentBundle(
                MeetingsApi::class,
                MeetingsApi()
            ),
            ComponentBundle(
                NoteSyncApi::class,
                NoteSyncApi()
            ),
            ComponentBundle(
                TimeComponent::class,
                DefaultTimeComponent()
            )
        )

    /**
     * TosComponent receives whatever product.getAppComponent returns for AnalyticsComponent at the
     * moment this getter runs. It is therefore tied to the product's analytics component rather
     * than to the new instance that appComponents would build on its next read.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>>
        get() = arrayOf(
            ComponentBundle(
                TosComponent::class,
                TosComponent(
                    product.getAppComponent(AnalyticsComponent::class.java)
                )
            ),
            ComponentBundle(
                DetailScreenComponent::class,
                DefaultDetailScreenComponent()
            ),
            ComponentBundle(
                MapComponent::class,
                DefaultMapComponent()
            )
        )
}
