/*
 * Sends app analytics to Firebase through a FirebaseAnalyticsWrapper that exists only after
 * start() finds the config enabled; before that, or when disabled, nothing reaches Firebase.
 * Events, screens and user or group traits are turned into flat string maps by flattenMap, whose
 * keys pass through sanitizeName and truncate, before reaching the wrapper as event bundles or
 * user properties. identifyUser builds a user id from the app's cluster group and the user's id
 * and keeps it in userIdentity. start also compares the stored build with the current one to log
 * an install or update event.
 */
package com.pritelor.analytics2.data.firebase

import android.os.Bundle
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.Event
import com.pritelor.analytics2.data.Group
import com.pritelor.analytics2.data.Screen
import com.pritelor.analytics2.data.getAppInfoTraits
import com.pritelor.analytics2.data.getExternalIdTraits
import com.pritelor.analytics2.data.getIdentifyTraits
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.User
import com.selbero.azimov.util.Log

class FirebaseAnalyticsService(
        private val provider: () -> FirebaseAnalyticsWrapper,
        private val initialConfig: FirebaseConfig,
        private val appInfoProvider: AppInfoProvider,
        private val analyticsComponent: AnalyticsComponent
) : AnalyticsService {
    /**
     * Null until start() runs with the config enabled; the tracking methods read it through
     * getWrapper().
     */
    private var wrapper: FirebaseAnalyticsWrapper? = null
    private var userIdentity: String? = null

    /**
     * Compared against the raw event name before sanitizing, so only this exact spelling is
     * dropped.
     */
    private val ignoredEvents = setOf("favorite_toggle.v1")

    // Flattens nested maps into "parent_child" keys, skipping empty keys and null values
    private fun flattenMap(
            sequence: Sequence<Map.Entry<String,Any?>>,
            nameLimit: Int,
            valueLimit: Int
    ): Sequence<Map.Entry<String, String>> {
        // When two entries flatten to the same key, the later value replaces the earlier one but
        // keeps the first one's position.
        val result = LinkedHashMap<String, String>()
        sequence.forEach {
            val value = it.value
            if (value is Map<*, *>) {
                val map = value as Map<String, Any?>
                // Inner keys are already sanitized and truncated by the recursive call, then
                // joined to the parent key and processed again, e.g. {"appInfo": {"version":
                // "1.2"}} yields "appInfo_version" -> "1.2".
                flattenMap(map.asSequence(), nameLimit, valueLimit).forEach { innerEntry ->
                    putTruncated(result, "${it.key}_${innerEntry.key}", innerEntry.value, nameLimit, valueLimit)
                }
            } else {
                putTruncated(result, it.key, value, nameLimit, valueLimit)
            }
        }
        return result.asSequence()
    }

    /**
     * Returns a name matching [a-zA-Z][a-zA-Z0-9_]*
     */
    private fun sanitizeName(value: String): String {
        // Every character outside ASCII letters, digits and underscore becomes '_', so "screen.v1"
        // -> "screen_v1"; a result not starting with a letter gets an "x" prefix, so "1st" ->
        // "x1st".
        val sanitized = value.replace("[^A-Za-z0-9_]".toRegex(), "_")
        return if (sanitized[0].isLetter()) {
            sanitized
        } else {
            "x" + sanitized
        }
    }

    private fun truncate(value: String, limit: Int): String {
        // Keeps the first limit characters and logs the original, e.g. a 45-character event name
        // with limit 40 keeps 40.
        return if (value.length > limit) {
            val trucated = value.take(limit)
            Log.error("FirebaseAnalyticsService", "value to long: $value truncated to $trucated")
            trucated
        } else {
            value
        }
    }

    private fun trackScreenDetails(screen: Screen, trackingProperties: MutableMap<String, Any?>) {
        val pagename = screen.name
        // Every path containing "/index" shares one event, "entity details.v1", which logEvent
        // sends as "entity_details_v1"; other screens use "<name>.v1".
        val page = if (screen.path.contains("/index")) {
            "entity details"
        } else {
            pagename
        }
        val pagedetail = "$page.v1"

        // Adds a field to the caller's map after screen.v1 was already logged, so only this detail
        // event carries it; a missing type or title shows as the text "null".
        trackingProperties["typeAndTitle"] =
                "${trackingProperties["type"]}: ${trackingProperties["title"]}"

        logEvent(pagedetail, trackingProperties)
    }

    // Adds the sanitized, truncated key and value when both are present
    private fun putTruncated(
            map: MutableMap<String, String>,
            key: String?,
            value: Any?,
            nameLimit: Int,
            valueLimit: Int
    ) {
        // Empty or null keys and null values are skipped. The key is sanitized before truncation,
        // so an added "x" prefix counts toward nameLimit.
        if (key?.isNotEmpty() == true && value != null) {
            map.put(
                truncate(sanitizeName(key), nameLimit),
                truncate(value.toString(), valueLimit)
            )
        }
    }

    private fun updateIdentity(user: User?) {
        val appInfo = appInfoProvider.createInfo()
        // Gives "<clusterGroup>:::<userId>", or an empty string when there is no user.
        userIdentity = user?.let {
            "${appInfo.clusterGroup}:::${user.id}"
        } ?: ""
    }

    private fun setUserProperties(wrapper: FirebaseAnalyticsWrapper, properties: Map<String, Any?>) {
        // User properties use tighter limits than event parameters: 24-character names and
        // 36-character values.
        flattenMap(properties.asSequence(), 24, 36).forEach {
            wrapper.setUserProperty(it.key, it.value)
        }
    }

    private fun logEvent(eventName: String, traits: Map<String, Any?>) {
        if (ignoredEvents.contains(eventName)) {
            return
        }
        // Without a wrapper the event is dropped with no log.
        getWrapper()?.let {
            val name = truncate(sanitizeName(eventName), 40)

            val bundle = Bundle()

            // Parameters keep flattenMap's order; once the bundle holds 25, each further entry is
            // logged as dropped instead of added.
            flattenMap(traits.asSequence(), 40, 100).forEach { entry ->
                if (bundle.size() < 25) {
                    bundle.putString(entry.key, entry.value)
                } else {
                    Log.error("FirebaseAnalyticsService", "Too many event properties, dropping: ${entry.key} = ${entry.value}")
                }
            }

            it.logEvent(name, bundle)
        }
    }

    private fun trackAppVersion() {
        val appInfo = appInfoProvider.createInfo()
        val currentVersionName = appInfo.versionName
        val currentVersionCode = appInfo.versionCode

        // Both previous values are read before the current ones are written at the end of this
        // method.
        val previousVersionName = initialConfig.getPreference().getString2("com.pritelor.analytics2.data.firebase.version", null)
        val previousVersionCode = initialConfig.getPreference().getInt2("com.pritelor.analytics2.data.firebase.build", -1)

        // -1 is the value passed for a missing build and counts as a first install; any different
        // build, including a lower one, logs an update; an equal build logs nothing.
        if (previousVersionCode == -1) {
            // first install
            logEvent("Application Installed", mapOf(
                    "version" to currentVersionName,
                    "build" to currentVersionCode
            ))
        } else if (currentVersionCode != previousVersionCode) {
            // update
            logEvent("Application Updated", mapOf(
                    "version" to currentVersionName,
                    "build" to currentVersionCode,
                    "previous_version" to previousVersionName,
                    "previous_build" to previousVersionCode
            ))
        }

        // Written on every start so the next start compares against this build.
        initialConfig.getPreference().putString2("com.pritelor.analytics2.data.firebase.version", currentVersionName)
        initialConfig.getPreference().putInt2("com.pritelor.analytics2.data.firebase.build", currentVersionCode)
    }

    override fun start() {
        // isEnabled is checked only here, so changing it takes effect at the next start().
        wrapper = if (initialConfig.isEnabled()) {
            provider()
        } else {
            null
        }
        wrapper?.run {
            setCollectionEnabled(true)
            // Runs after wrapper is assigned so the install or update event can reach it through
            // getWrapper().
            trackAppVersion()
        }
    }

    override fun stop() {
        // Only turns collection off; wrapper stays set, so later tracking calls still reach it.
        getWrapper()?.setCollectionEnabled(false)
    }

    override fun identifyUser(user: User?) {
        getWrapper()?.let { wrapper ->

            val config = analyticsComponent.config
            val analyticsAnonymous = config.isAnonymous()
            // anonymous analytics drops the user
            val activeUser = if (analyticsAnonymous) null else user

            // the user id is reset to empty when there is no user
            updateIdentity(activeUser)
            wrapper.setUserId(userIdentity)

            // without an identity, clear the user's traits
            if (userIdentity.isNullOrEmpty()) {
                wrapper.setUserProperty("rawEbId", "")
                wrapper.setUserProperty("firstName", "")
                wrapper.setUserProperty("lastName", "")
                wrapper.setUserProperty("email", "")
            }

            // Nested maps such as externalIds and appInfo become prefixed properties like
            // "appInfo_<key>".
            val traits = mutableMapOf<String, Any?>().apply {
                putAll(getIdentifyTraits(activeUser))
                put("externalIds", getExternalIdTraits(activeUser))
                put("appInfo", getAppInfoTraits(appInfoProvider.createInfo(), config))
            }

            setUserProperties(wrapper, traits)
        }
    }

    override fun trackEvent(event: Event) {
        val eventName = event.name
        val traits = mutableMapOf<String, Any?>().apply {
            putAll(event.properties)
            val appInfo = appInfoProvider.createInfo()
            val config = analyticsComponent.config
            // Put after the event properties, so it replaces any appInfo key the event itself
            // supplied.
            put("appInfo", getAppInfoTraits(appInfo, config))
        }

        logEvent(eventName, traits)
    }

    override fun trackScreen(screen: Screen) {
        getWrapper()?.run {
            // A null title becomes an empty screen name; both values are cut to 36 characters.
            logScreenView(truncate(screen.title ?: "", 36),
                    truncate(screen.name, 36))
        }

        // Screen traits go in as one nested entry, so they arrive as "traits_<key>" parameters.
        val properties = mutableMapOf<String, Any?>(
                "type" to screen.name,
                "title" to screen.title,
                "path" to screen.path,
                "category" to screen.category,
                "traits" to screen.traits
        )

        logEvent("screen.v1", properties)

        // Details screens send a second event after screen.v1.
        if ("details" == screen.category) {
            trackScreenDetails(screen, properties)
        }
    }

    override fun identifyGroup(group: Group?) {
        group?.let { g ->
            getWrapper()?.let { wrapper ->
                wrapper.setUserProperty("group_id", g.groupId)
                setUserProperties(wrapper, g.traits)
            }
        }
    }

    /**
     * Read by every tracking path; only start() sets the field directly.
     */
    @Synchronized
    fun getWrapper(): FirebaseAnalyticsWrapper? = wrapper

    override fun reset() {
        // Only clears the stored identity; nothing is sent to the wrapper here.
        updateIdentity(null)
    }
}
