/*
 * Stores boolean debug flags in a private shared-preferences file and reads or writes them on
 * every access through a property delegate. The preferences file is opened lazily from
 * Controller.appContext the first time any flag is touched, so that context must be set before
 * then. Each flag has its own key and a default that holds until a value is written.
 */
package com.pritelor.core.model

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.Controller
import com.selbero.azimov.util.DebugUtil
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

object DebugSettings {

    /**
     * Lazy, so nothing reads the app context until a flag is first read or written.
     */
    private val preferenceLazy = lazy { Controller.appContext.getSharedPreferences("com.pritelor.core.settings.debug", Context.MODE_PRIVATE) }
    private val preferences: SharedPreferences
        get() = preferenceLazy.value

    private val debugModeProperty = DebugProperty("DEBUG_MODE", false);
    var debugMode by debugModeProperty

    private val analyticsInstantSyncProperty = DebugProperty("DEBUG_ANALYTICS_INSTANT_SYNC", false);
    var analyticsInstantSync by analyticsInstantSyncProperty

    /**
     * Defaults to DebugUtil.isDebug(), so debug builds have this on until it is set explicitly.
     */
    private val disableDbVersionCheckProperty = DebugProperty("DEBUG_DISABLE_DB_VERSION_CHECK", DebugUtil.isDebug());
    var debugDisableDbVersionCheck by disableDbVersionCheckProperty

    private val disableSslPinningProperty = DebugProperty("DEBUG_DISABLE_SSL_PINNING", DebugUtil.isDebug());
    var debugDisableSslPinning by disableSslPinningProperty

    private val showComingSoonEventsProperty = DebugProperty("SHOW_COMING_SOON_EVENTS", false)
    var showComingSoonEvents by showComingSoonEventsProperty

    private val showHiddenFeedbackProperty = DebugProperty("DEBUG_SHOW_HIDDEN_FEEDBACK", false)
    var showHiddenFeedback by showHiddenFeedbackProperty

    @JvmStatic
    fun getInstance(): DebugSettings = this

    /**
     * True when the stored flag is set or the build is a debug build.
     */
    fun isDebuggable(): Boolean = debugMode || DebugUtil.isDebug()

    // Boolean flag stored in the debug shared preferences under the given id
    private class DebugProperty(private val id: String, private val defaultValue: Boolean) : ReadOnlyProperty<DebugSettings, Boolean> {

        // Reads the stored value on every access, with no caching in this class.
        override fun getValue(thisRef: DebugSettings, property: KProperty<*>): Boolean = thisRef.preferences.getBoolean(id, defaultValue)

        // Declared as an operator so `var ... by` compiles even though the class implements only
        // ReadOnlyProperty; apply() writes to disk in the background.
        operator fun setValue(thisRef: DebugSettings, property: KProperty<*>, value: Boolean) {
            thisRef.preferences.edit().putBoolean(id, value).apply()
        }
    }
}
