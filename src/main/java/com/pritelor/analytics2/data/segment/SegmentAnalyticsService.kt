/*
 * Sends app analytics to a Segment client: start builds the client through SegmentBuilder, applies
 * device context and records an install or update, and stop shuts the client down and drops it.
 * Tracking calls go through withAnalytics, which does nothing until start has produced a client.
 * Before each call it re-applies privacy settings from component.config, and it flushes at once
 * only when the Helper reports a debug build with the instant-sync setting on. The user identity
 * sent to identify is built from the user and app info, and it is cleared when the config is
 * anonymous or on reset.
 */
package com.pritelor.analytics2.data.segment

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.AnalyticsConfig
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.Event
import com.pritelor.analytics2.data.Group
import com.pritelor.analytics2.data.Screen
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.User
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.util.DebugUtil
import com.selbero.azimov.util.Util

class SegmentAnalyticsService(
    private val segmentBuilder: SegmentBuilder,
    private val appInfoProvider: AppInfoProvider,
    private val component: AnalyticsComponent,
    private val helper: Helper
) : AnalyticsService {
    /**
     * Convenience path that makes a builder from the context with the config's write key and uses
     * a default Helper.
     */
    constructor(
        context: Context,
        initialConfig: SegmentConfig,
        appInfoProvider: AppInfoProvider,
        component: AnalyticsComponent
    ) : this(
        SegmentBuilder.create(context).setWriteKey(initialConfig.segmentWriteKey),
        appInfoProvider,
        component,
        Helper()
    )

    /**
     * Null before start, after stop, or when the builder returned no client; every withAnalytics
     * call is then a no-op.
     */
    private var analytics : Analytics? = null
    /**
     * Null when anonymous, when no user is given, or after reset.
     */
    private var userIdentity : String? = null

    override fun start() {
        initAnalytics()
    }

    override fun stop() {
        // No flush here because the client is being shut down, though context settings are still
        // applied first.
        withAnalytics(flush = false) { it.shutdown() }
        analytics = null
    }


    override fun identifyUser(user : User?) {
        withAnalytics { segment ->
            val config = component.config
            // An anonymous config discards the user, so no profile, no external ids and a null
            // identity are sent, but app info still is.
            val finalUser = if (config.isAnonymous) null else user

            val appInfo = appInfoProvider.createInfo()
            updateIdentity(finalUser, appInfo)

            val traits = Traits()
            putUserProfile(traits, finalUser)
            putExternalIds(traits, finalUser)
            putAppInfo(traits, appInfo, config)

            segment.identify(userIdentity, traits, null)
        }
    }

    override fun trackEvent(event : Event) {
        withAnalytics { segment ->
            val config = component.config
            val appInfo = appInfoProvider.createInfo()

            val properties = Traits()
            // Traits only collects the appInfo block here; event properties are added after it, so
            // an event key "appInfo" would replace it.
            putAppInfo(properties, appInfo, config)

            val eventProperties = Properties()

            eventProperties.putAll(properties)
            eventProperties.putAll(event.properties)

            segment.track(event.name, eventProperties)
        }
    }

    override fun trackScreen(screen: Screen) {
        withAnalytics { segment ->
            val event = Properties()
            event.put("title", screen.title)
            event.put("path", screen.path)
            // Screen traits are nested as one value under "traits", not merged into the
            // properties.
            event.put("traits", screen.traits)

            segment.screen(screen.category, screen.name, event, null)
        }
    }

    override fun identifyGroup(group : Group?) {
        // A null group sends nothing.
        group?.let { withAnalytics { segment ->
            val groupProperties = Traits()
            val traits = group.traits
            groupProperties.putAll(traits)
            segment.group(group.groupId, groupProperties, null)
        } }
    }

    override fun reset() {
        // Identity is cleared even when no client exists.
        updateIdentity(null, null)
        withAnalytics { it.reset() }
    }


    private fun putAppInfo(
        traits: Traits,
        info: AppInfo,
        config: AnalyticsConfig
    ) {
        // Disabled wins over anonymous, so isEnabled=false with isAnonymous=true gives "off".
        val privacySetting = when {
            !config.isEnabled -> "off"
            config.isAnonymous -> "anonymous"
            else -> "full"
        }
        val appInfo = Traits()
        appInfo.putValue("appCode", info.appCode)
        appInfo.putValue("eventCode", info.eventCode)
        appInfo.putValue("scheduleDbVersion", info.scheduleDatabaseVersion)
        appInfo.putValue("attendeeDbVersion", info.attendeeDatabaseVersion)
        appInfo.putValue("eventbaseHostProtocol", info.eventbaseUri.scheme)
        appInfo.putValue("eventbaseHost", info.eventbaseUri.host)
        appInfo.putValue("privacySetting", privacySetting)
        traits.putValue("appInfo", appInfo)
    }

    private fun putExternalIds(traits: Traits, user: User?) {
        user?.let {
            val externalIds = Traits()
            // Keyed by provider, so a second account with the same provider overwrites the first.
            it.accounts
                .filter { account -> account !is EventbaseAccount }
                .forEach { account -> externalIds.putValue(account.provider, account.userId) }
            traits.putValue("externalIds", externalIds)
        }
    }

    private fun putUserProfile(traits: Traits, user: User?) {
        user?.let {
            traits.putValue("rawEbId", it.id)
            // Without a profile, only the raw id is sent.
            it.profile?.let { profile ->
                traits.putValue("firstName", profile.firstName)
                traits.putValue("lastName", profile.lastName)
                traits.putValue("email", profile.email)
            }
        }
    }


    private fun initAnalytics() {
        val segment = segmentBuilder.build()
        // Without a client, install tracking is skipped and the stored version is left as it was.
        segment?.let {
            applyContextSettings(it)
            trackInstallOrUpdate(it)
        }
        analytics = segment
    }

    private fun withAnalytics(flush:Boolean = true, block : (Analytics) -> Unit) {
        analytics?.let {
            applyContextSettings(it)
            block(it)
            // Otherwise sending is left to the client's own batching.
            if (flush && shouldFlush()) {
                it.flush()
            }
        }
    }

    /**
     * Runs before every call, so a config change takes effect on the next event.
     */
    private fun applyContextSettings(segment : Analytics) {
        val config = component.config
        val hiddenConfig = config.isAnonymous
        val segmentContext = segment.getAnalyticsContext()
        val segmentDevice = segmentContext.device()
        // Anonymous mode strips the advertising and device ids and masks the ip.
        if (hiddenConfig) {
            segmentContext.put("ip", "anonymous")
            segmentContext.put("userId", "")
            segmentDevice.put("adTrackingEnabled", false)
            segmentDevice.remove("advertisingId")
            segmentDevice.remove("id")

        } else {
            val appInfo = appInfoProvider.createInfo()
            val adsId = appInfo.advertisingId
            segmentDevice.put("advertisingId", adsId)
            // Ad tracking is reported as enabled only when an advertising id is present.
            segmentDevice.put("adTrackingEnabled", Util.isNotEmpty(adsId))
            segmentDevice.put("id", appInfo.deviceId)
        }
        segmentContext.put("userTracking", !hiddenConfig)
    }

    /**
     * A cluster group "eu" and user id 42 give "eu:::42"; if either the user or the info is null,
     * the identity becomes null.
     */
    @Synchronized private fun updateIdentity(user : User?, info : AppInfo?) {
        userIdentity = if (user != null && info != null) {
            "${info.getClusterGroupOrDefault()}:::${user.id}"
        } else null
    }

    private fun shouldFlush(): Boolean = helper.isDebugBuild && helper.isDebugSettingEnabled

    private fun trackInstallOrUpdate(segment : Analytics) {
        val info = appInfoProvider.createInfo()
        val version = info.versionName
        val build = info.versionCode
        val prefs = helper.preferences
        val previousVersion = prefs.getString2("com.pritelor.analytics2.data.segment.version", null)
        val previousBuild = prefs.getInt2("com.pritelor.analytics2.data.segment.build", -1)

        when {
            // -1 means no build was stored, so this is treated as a first install.
            previousBuild == -1 -> {
                val distinctProperties = Properties()
                distinctProperties.putValue("version", version)
                distinctProperties.putValue("build", build)
                segment.track("Application Installed", distinctProperties)
            }
            // A matching build sends nothing, so each install or update is tracked once.
            build != previousBuild -> {
                val distinctProperties = Properties()
                distinctProperties.putValue("version", version)
                distinctProperties.putValue("build", build)
                distinctProperties.putValue("previous_version", previousVersion)
                distinctProperties.putValue("previous_build", previousBuild)
                segment.track("Application Updated", distinctProperties)
            }
        }

        // update the version info
        prefs.putString2("com.pritelor.analytics2.data.segment.version", version)
        // Always stored, so the next start compares against this build.
        prefs.putInt2("com.pritelor.analytics2.data.segment.build", build)
    }


    /**
     * Members are open so they can be overridden to replace globals.
     */
    open class Helper {
        open val preferences: Preference
            get() = PrefsGlobal.getInstance()

        open val isDebugBuild: Boolean
            get() = DebugUtil.isDebug()

        open val isDebugSettingEnabled: Boolean
            get() = DebugSettings.getInstance().analyticsInstantSync
    }
}
