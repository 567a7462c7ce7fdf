/*
 * Declares the proxy module, with a fixed name, a version read from string resources, and the app
 * and screen component bundles it contributes. Both bundle getters build a new array and new
 * component instances on every read, so separate reads never share objects.
 */
package com.pritelor.proxy

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.library.feature.recommendations.screen.DefaultRecommendationsScreenComponent
import com.pritelor.personaltimes.app.DefaultPersonalTimesAppComponent
import com.pritelor.personaltimes.app.PersonalTimesAppComponent
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.proxy.invitesessions.ProxyAppLazyInitializer
import com.pritelor.proxy.websurvey.ProxyWebSurveyComponent
import com.pritelor.proxy.websurvey.navigation.ProxySurveysNavigationComponent
import com.pritelor.screen.ScreenComponent
import com.pritelor.websurveys.WebSurveysComponent

open class ProxyModule(context: Context, private val product: Product) : Module {

    override val name: String = "proxy"

    /**
     * Resolved once at construction from the context's resources, and this is the only place the
     * context is used.
     */
    override val version: String = context.getString(R.string.proxy_version)

    /**
     * Pairs each app component interface with its implementation, and only the proxy bundle also
     * carries a lazy initializer.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(
                ProxyAppComponent::class,
                DefaultProxyAppComponent(),
                ProxyAppLazyInitializer()
            ),
            ComponentBundle(
                NavigationComponent::class,
                ProxySurveysNavigationComponent()
            ),
            ComponentBundle(
                PersonalTimesAppComponent::class,
                DefaultPersonalTimesAppComponent()
            )
        )

    /**
     * The recommendations screen component receives the constructor's product, which is the only
     * place that field is used.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>>
        get() = arrayOf(
            ComponentBundle(
                RecommendationsScreenComponent::class,
                DefaultRecommendationsScreenComponent(product)
            ),
            ComponentBundle(
                WebSurveysComponent::class,
                ProxyWebSurveyComponent()
            )
        )

}
