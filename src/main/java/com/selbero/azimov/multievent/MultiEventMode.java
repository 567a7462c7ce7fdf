package com.selbero.azimov.multievent;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.PrefsGlobal;

/**
 * The multi-event mode: an app that is a guide of several events (enabled), browsing the events
 * with none selected yet (active). While active there is no event database, so the settings and
 * caches of an event are not used.
 */
public final class MultiEventMode {

    private static volatile boolean enabled;

    private MultiEventMode() {
    }

    /**
     * Read whether the app is a multi-event app; call at start, before the event's settings are read.
     */
    public static void init() {
        enabled = CONFIG.isMultiEventApp();
    }

    /**
     * Whether the app is a guide of several events.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether the app is browsing its events, with no event selected.
     */
    public static boolean isActive() {
        return enabled && TextUtils.isEmpty(PrefsGlobal.getInstance().getString2("currentDbName", ""));
    }
}
