/*
 * Reads feature settings from Android resources and from Settings on every call, turning raw
 * values into a view type name and millisecond durations; nothing is cached.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

import java.util.concurrent.TimeUnit;

public class MEGConfig {

    private final Context context;

    public MEGConfig(Context context) {
        this.context = context;
    }

    public String getDefaultViewType() {
        String viewType = context.getString(R.string.d);
        // Only "tile" and "tile_overlay" pass through unchanged; any other resource value falls
        // back to "list".
        switch (viewType) {
            case "tile":
            case "tile_overlay":
                return viewType;
            default:
                return "list";
        }
    }

    public boolean isHeaderEnabled() {
        return context.getResources().getBoolean(R.bool.b);
    }


    public boolean isCompactModeEnabled() {
        return context.getResources().getBoolean(R.bool.c);
    }

    public long getCacheDurationMillis() {
        int days = context.getResources().getInteger(R.integer.a);
        // The resource holds whole days, e.g. 7 becomes 604,800,000 ms.
        return TimeUnit.DAYS.toMillis(days);
    }

    public long getRefreshIntervalMillis() {
        // Defaults to 60 minutes when the setting is absent, which gives 3,600,000 ms.
        long minutes = Settings.getInt("CONFIG_multi_event_catalog_refresh_interval_minutes", 60).intValue();
        return TimeUnit.MINUTES.toMillis(minutes);
    }
}
