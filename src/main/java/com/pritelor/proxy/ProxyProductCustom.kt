/*
 * Product subclass that replaces default factories and APIs with proxy variants according to flags
 * in its ProxyConfig, and falls back to the superclass otherwise. Each create method checks its
 * flags at the moment it is called, so registration, favorites, favorite list items and meeting
 * adapters all follow the config. On top of the superclass defaults, it also registers the proxy,
 * recommendations and contact-me modules and a recommendations lazy initializer.
 */
package com.pritelor.proxy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pritelor.contactme.ContactMeModule
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.recommendations.RecommendationsModule
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.proxy.auth.ProxyAuthSourceHelper
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.contactme.ProxyContactMeService
import com.pritelor.proxy.data.ProxyHeaderInterceptor
import com.pritelor.proxy.favs.ProxyFavoriteSyncApi
import com.pritelor.proxy.meetings.ProxyMeetingAdapter
import com.pritelor.proxy.meetings.ProxyMeetingFavoriteListItem
import com.pritelor.proxy.personaltimes.ProxyMeetingsPTAdapter
import com.pritelor.proxy.recommendations.ProxyRecommendationsAppLazyInitializer
import com.pritelor.proxy.registrations.ProxyRegEBFavSyncApi
import com.pritelor.proxy.registrations.ProxyRegistrationApi
import com.pritelor.proxy.registrations.ProxyRegistrationFavoriteFactory
import com.pritelor.sessionstates.RegistrationStatusFactory
import com.pritelor.sessionstates.SessionStatesConfig
import com.pritelor.sessionstates.SessionStatesTheme
import com.selbero.azimov.factories.IFavoriteFactory
import com.selbero.azimov.interfaces.FavoriteListItem
import com.selbero.azimov.interfaces.MeetingAdapter
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.services.RegistrationApi
import com.selbero.azimov.services.RegistrationSession.RegistrationStatus

/**
 * Custom [Product] class.
 */
open class ProxyProductCustom protected constructor(context: Context) : Product(context) {

    /**
     * Open so that a subclass can supply another config, and every proxy-or-default choice below
     * reads its flags.
     */
    open val proxyConfig = ProxyConfig()

    // region Registration

    open val authSourceHelper = ProxyAuthSourceHelper()

    /**
     * Built on first use and shared by both the theme and the factory below.
     */
    private val sessionStatesConfig: SessionStatesConfig by lazy { SessionStatesConfig() }

    /**
     * Created lazily, and in the code shown it is read only by createRegistrationStatus when
     * registrations are proxied.
     */
    open val registrationStatusFactory: RegistrationStatusFactory by lazy {
        RegistrationStatusFactory(SessionStatesTheme(sessionStatesConfig), sessionStatesConfig)
    }

    override fun createRegistrationApi(): RegistrationApi {
        // When proxied, the header interceptor gets app info, user and MEG components, which are
        // fetched each time this method runs.
        return if (proxyConfig.isProxyUsingRegistrations) {
            ProxyRegistrationApi(
                proxyConfig,
                ProxyHeaderInterceptor(
                    getAppComponent(AppInfoProvider::class),
                    getAppComponent(UserManager::class),
                    getAppComponent(MEGComponent::class)
                )
            )
        } else {
            super.createRegistrationApi()
        }
    }

    override fun createRegistrationStatus(context: Context?, event: Event?): RegistrationStatus {
        // The proxied path ignores the context argument and builds the status from the event
        // alone.
        return if (proxyConfig.isProxyUsingRegistrations) {
            registrationStatusFactory.createRegistrationStatus(event)
        } else {
            super.createRegistrationStatus(context, event)
        }
    }

    // endregion

    override fun registerModuleComponents() {
        // The superclass defaults register first, and the recommendations lazy initializer is
        // added after them.
        super.registerModuleComponents()
        registerAppLazyInitializer(RecommendationsAppComponent::class.java, ProxyRecommendationsAppLazyInitializer())
    }

    override fun registerDefaultModules() {
        // The proxy, recommendations and contact-me modules are added after the superclass
        // defaults, and each is given this product.
        super.registerDefaultModules()
        registerModule(ProxyModule(context, this))
        registerModule(RecommendationsModule(context, this))
        // The service is passed as a lambda, so each time it is invoked it builds a new instance.
        registerModule(ContactMeModule(context, this, { ProxyContactMeService() }))
    }

    override fun createFavoriteFactory(): IFavoriteFactory {
        return when {
            // The favorite factory switches on the registrations flag only and ignores the
            // favorites flag.
            proxyConfig.isProxyUsingRegistrations -> ProxyRegistrationFavoriteFactory()
            else -> super.createFavoriteFactory()
        }
    }

    override fun createFavoriteSyncApi(): FavoriteSyncApi {
        // Order matters, because when both flags are set the favorites API wins over the
        // registration-based one.
        return when {
            proxyConfig.isProxyUsingFavorites -> ProxyFavoriteSyncApi()
            proxyConfig.isProxyUsingRegistrations -> ProxyRegEBFavSyncApi()
            else -> super.createFavoriteSyncApi()
        }
    }

    override fun createFavoriteListItem(meeting: Meeting, activity: FragmentActivity): FavoriteListItem {
        return when {
            // The top-right icon flag alone decides, and the meeting and activity are passed
            // through unchanged.
            proxyConfig.isMeetingsUsingTopRightIcon -> ProxyMeetingFavoriteListItem(meeting, activity)
            else -> super.createFavoriteListItem(meeting, activity)
        }
    }

    override fun createMeetingAdapter(): MeetingAdapter {
        // The meetings flag is checked first, so the personal-times adapter applies only when
        // meetings proxying is off.
        return when {
            proxyConfig.isProxyUsingMeetings -> ProxyMeetingAdapter()
            proxyConfig.isProxyUsingPersonalTimes -> ProxyMeetingsPTAdapter()
            else -> super.createMeetingAdapter()
        }
    }
}
