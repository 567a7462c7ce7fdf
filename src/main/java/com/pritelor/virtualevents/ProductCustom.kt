/*
 * Builds the app's component graph on top of ProxyProductCustom by overriding its registration
 * hooks. Each hook calls super first and then adds its own entries: lazy initializers, the
 * eventbase auth component, the feature modules, and the bot screen component. Module constructors
 * that take a lambda are handed proxy-backed service factories. createAttendeeApi chooses between
 * the eventbase attendee API and a LinkedIn-import attendee API, based on the configured auth
 * source.
 */
package com.pritelor.virtualevents

import android.content.Context
import com.pritelor.actions.ActionModule
import com.pritelor.auth.AuthAppComponent
import com.pritelor.auth.eventbase.EBAuthAppComponent
import com.pritelor.contactme.ContactMeModule
import com.pritelor.core.util.getAppComponent
import com.pritelor.evblivesafe.ZensaRixModule
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.LinkedInModule
import com.pritelor.integration.linkedin.auth.AttendeeApiWithLoginV2AndLinkedInImport
import com.pritelor.interests.InterestsModule
import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.BotLazyInitializer
import com.pritelor.library.feature.bot.BotModule
import com.pritelor.library.feature.bot.GenericBotComponent
import com.pritelor.library.feature.meetings.MeetingsModule
import com.pritelor.library.feature.recommendations.RecommendationsModule
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.schedule.ScheduleModule
import com.pritelor.library.feature.surveys.view.SurveysModule
import com.pritelor.proxy.ProxyProductCustom
import com.pritelor.proxy.contactme.ProxyContactMeService
import com.pritelor.proxy.meeting.ProxyMeetingService
import com.pritelor.proxy.personaltimes.ProxyMeetingsPTService
import com.pritelor.proxy.recommendations.ProxyRecommendationsAppLazyInitializer
import com.pritelor.proxy.registration.ProxyRegistrationService
import com.pritelor.registration.RegistrationModule
import com.pritelor.reminders.RemindersModule
import com.pritelor.share.ShareModule
import com.selbero.azimov.services.AttendeeApi

/**
 * Product custom app definition
 */
open class ProductCustom(context: Context) : ProxyProductCustom(context) {
    /**
     * Base components are registered first, and only then is recommendations set up to initialise
     * lazily.
     */
    override fun onComponentsReady() {
        super.onComponentsReady()

        registerAppLazyInitializer(
            RecommendationsAppComponent::class.java,
            ProxyRecommendationsAppLazyInitializer()
        )
    }

    /**
     * Super runs first, so the auth registration below is applied after the base registrations.
     */
    override fun registerModuleComponents() {
        super.registerModuleComponents()

        /**
         * Register our own auth app component
         */
        registerAppComponent(
            AuthAppComponent::class.java,
            EBAuthAppComponent(this)
        )
    }

    override fun registerDefaultModules() {
        super.registerDefaultModules()

        // app modules
        registerModule(ActionModule(context))
        registerModule(SurveysModule(context, this))
        registerModule(InterestsModule(context, this))
        registerModule(RecommendationsModule(context, this))
        registerModule(ScheduleModule(context, this))
        // Registration talks to the backend through the proxy service that this factory returns.
        registerModule(RegistrationModule(context, this) {
            ProxyRegistrationService()
        })
        // As createMeetingAdapter: the meetings flag wins over the personal-times flag.
        registerModule(MeetingsModule(context, this) {
            // Worked cases: meetings off with personal times on gives ProxyMeetingsPTService,
            // while meetings on (whatever the personal-times flag) or both off gives
            // ProxyMeetingService.
            if (!proxyConfig.isProxyUsingMeetings && proxyConfig.isProxyUsingPersonalTimes) ProxyMeetingsPTService() else ProxyMeetingService()
        })
        registerModule(RemindersModule(context, this))
        registerModule(ShareModule(context, this))
        registerModule(BotModule(context))

        registerModule(LinkedInModule(context, this))
        registerModule(ZensaRixModule(context, this))

        //integrations (using proxy api)
        registerModule(ContactMeModule(context, this) {
            ProxyContactMeService()
        })

        registerModule(ActionModule(context))
    }

    override fun onScreensReady() {
        super.onScreensReady()

        // The bot screen is created lazily, and it is registered only after the base screens are
        // ready.
        registerScreenLazyInitializer(
            BotComponent::class.java,
            BotLazyInitializer()
        )
    }

    override fun createAttendeeApi(): AttendeeApi {
        // Only the exact source "eventbase" selects the eventbase API, which receives the product
        // so it can resolve LinkedInComponent later when needed. Any other value gets an API whose
        // LinkedInComponent is resolved right here.
        return if (authSourceHelper.getAuthSource() == "eventbase") {
            EBVirtualEventsAttendeeApi(this)
        } else {
            AttendeeApiWithLoginV2AndLinkedInImport(
                getAppComponent(LinkedInComponent::class)
            )
        }
    }

    override fun registerScreenComponents() {
        // Super runs first, and then the generic bot component is added for UI use.
        super.registerScreenComponents()

        /**
         * Register bot component for UI
         */
        registerScreenComponent(BotComponent::class.java, GenericBotComponent())
    }
}
