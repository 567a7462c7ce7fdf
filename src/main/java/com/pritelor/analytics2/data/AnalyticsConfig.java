package com.pritelor.analytics2.data;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Preference;

/**
 * Analytics configuration
 */
public class AnalyticsConfig {

    /**
     * Defaults come from boolean resources and apply whenever the matching preference has never
     * been written.
     */
    private final Preference preferences;
    private final boolean enabledDefault;
    private final boolean anonymousDefault;

    public AnalyticsConfig(@NonNull Context context,
                           @NonNull Preference newPreferences,
                           @Nullable Preference legacyPreferences) {
        Resources resources = context.getResources();

        this.enabledDefault = resources.getBoolean(R.bool.analytics_enabled_default);
        this.anonymousDefault = resources.getBoolean(R.bool.analytics_anonymous_default);

        // This must be assigned before migrateLegacyPrefs runs, because migration reads and writes
        // through it.
        this.preferences = newPreferences;

        // Migrate old prefs
        this.migrateLegacyPrefs(legacyPreferences);
    }

    // Migrate analytics info from old prefs
    private void migrateLegacyPrefs(@Nullable Preference legacyPreferences) {
        // Without a legacy store there is nothing to migrate, and the new keys stay unset until a
        // setter runs.
        if (legacyPreferences == null) {
            return;
        }

        // The copy happens only when the new key is absent, so an existing new value always wins.
        // The legacy key is then removed, so each key migrates at most once.
        if (!this.preferences.contains2(Keys.GLOBAL_IS_ENABLED) &&
            legacyPreferences.contains2(LegacyKeys.optedIn)) {
            this.setEnabled(legacyPreferences.getBoolean2(LegacyKeys.optedIn, this.enabledDefault));
            legacyPreferences.remove2(LegacyKeys.optedIn);
        }

        if (!this.preferences.contains2(Keys.GLOBAL_IS_ANONYMOUS) &&
            legacyPreferences.contains2(LegacyKeys.anonymousOptedIn)) {
            // The legacy flag is stored inverted. A legacy value of true means not anonymous, so
            // anonymousOptedIn = true writes anonymous = false.
            this.setAnonymous(!legacyPreferences.getBoolean2(LegacyKeys.anonymousOptedIn, !this.anonymousDefault));
            legacyPreferences.remove2(LegacyKeys.anonymousOptedIn);
        }
    }

    /**
     * Check if we are in anonymous mode
     *
     * @return <code>true</code> if we are
     */
    public boolean isAnonymous() {
        return this.preferences.getBoolean2(Keys.GLOBAL_IS_ANONYMOUS, this.anonymousDefault);
    }

    /**
     * Check if we are enabled
     *
     * @return <code>true</code> if we are
     */
    public boolean isEnabled() {
        return this.preferences.getBoolean2(Keys.GLOBAL_IS_ENABLED, this.enabledDefault);
    }

    /**
     * Set whether we are in anonymous mode
     *
     * @param anonymous <code>true</code> to mark us as anonymous
     */
    public void setAnonymous(boolean anonymous) {
        this.preferences.putBoolean2(
            Keys.GLOBAL_IS_ANONYMOUS,
            anonymous
        );
    }

    /**
     * Set whether analytics are enabled
     *
     * @param enabled <code>true</code> to enable analytics
     */
    public void setEnabled(boolean enabled) {
        this.preferences.putBoolean2(
            Keys.GLOBAL_IS_ENABLED,
            enabled
        );
    }

    // Prefs keys
    private class Keys {

        public static final String GLOBAL_IS_ENABLED = "com.pritelor.analytics2:global-is-enabled";
        public static final String GLOBAL_IS_ANONYMOUS = "com.pritelor.analytics2:global-is-anonymous";

    }

    // Legacy Prefs Keys
    private class LegacyKeys {

        public static final String optedIn = "Sync_analytics_opted_in";
        public static final String anonymousOptedIn = "Sync_analytics_user_id_opted_in";

    }
}
