/*
 * Serves proxy-related settings by reading from Settings on every call; the class holds no fields
 * and caches nothing, so a changed setting shows up at the next call. String getters fall back to
 * a bundled string resource when their key is unset. Boolean and long getters fall back to literal
 * defaults. The two mapping getters parse JSON and return null when the text cannot be parsed, so
 * callers must check for null.
 */
package com.pritelor.proxy.config;

import com.pritelor.proxy.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyConfig {

    public String getVersion() {
        return Settings.getStringOrDefaultResource("API_EB_proxy_version", R.string.b);
    }

    public String getRegistrationPendingAffirmativeTitle() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_registration_pending_affirmative_title", R.string.i);
    }

    public String getRegistrationPendingRemovalMessage() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_registration_pending_removal_message", R.string.k);
    }

    public String getRegistrationPendingNegativeTitle() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_registration_pending_negative_title", R.string.j);
    }

    public Boolean isRegistrationDropswapEnabled() {
        return Settings.getBoolean("CONFIG_proxy_registration_dropswap_enabled", Boolean.FALSE);
    }

    public String getEventCode() {
        // Unlike most string getters here, this has no resource fallback, so an unset key yields
        // an empty string.
        return Settings.getStringOrDefault("API_EB_proxy_event_code", "");
    }

    public JSONArray getFavoriteTypesToSync() {
        // When unset, the default "[]" gives an empty array, so callers can iterate without a null
        // check.
        return Settings.getJsonArrayWithDefault("API_EB_proxy_favorite_types_to_sync", "[]");
    }

    public String getGenericErrorMessage() {
        // This default resource is also the fallback for the missing cluster group message below,
        // so both show the same text until they are configured separately.
        return Settings.getStringOrDefaultResource("SEMANTICS_proxy_generic_error_message", R.string.p);
    }

    public String getHost() {
        return Settings.getStringOrDefaultResource("API_EB_proxy_host", R.string.a);
    }

    public String getMeetingOrganizerTitle() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_meeting_organizer_title", R.string.d);
    }

    public String getMeetingParticipantsTitle() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_meeting_participants_title", R.string.e);
    }

    public JSONObject getMeetingStatusMapping() {
        // The resource fallback always supplies text, but that text must still parse as a JSON
        // object.
        String mapping = Settings.getStringOrDefaultResource("CONFIG_EB_proxy_meeting_status_mapping", R.string.c);
        try {
            return new JSONObject(mapping);
        } catch (JSONException je) {
            // Parse failures are swallowed, so malformed config text reaches callers as null
            // rather than as an exception.
            return null;
        }
    }

    public String getMeetingStatusTitle() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_meeting_status_title", R.string.f);
    }

    public String getMeetingsDefaultTopRightIconName() {
        return Settings.getStringOrDefaultResource("CONFIG_proxy_meetings_default_top_right_icon_name", R.string.n);
    }

    public boolean isMeetingsUsingTopRightIcon() {
        // Defaults to true, unlike the other feature flags here, which default to false.
        return Settings.getBoolean("CONFIG_proxy_meetings_uses_top_right_icon", Boolean.TRUE);
    }

    public String getMissingClusterGroupErrorMessage() {
        return Settings.getStringOrDefaultResource("SEMANTICS_proxy_request_missing_cluster_group_error_message", R.string.p);
    }

    public String getMissingClusterGroupErrorTitle() {
        return Settings.getStringOrDefaultResource("SEMANTICS_proxy_request_missing_cluster_group_error_title", R.string.o);
    }

    public String getRegistrationAddSuccessMessage() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_registration_add_success_message", R.string.g);
    }

    public String getRegistrationAddWaitlistMessage() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_registration_add_waitlist_message", R.string.h);
    }

    public JSONObject getRegistrationErrorMapping() {
        // This mapping has no resource fallback, so there is no default mapping.
        String mapping = Settings.getString("CONFIG_EB_proxy_registration_error_mapping");
        // An unset or empty setting skips parsing and falls through to return null.
        if (Util.isNotEmpty(mapping)) {
            try {
                return new JSONObject(mapping);
            } catch (JSONException je) {
            }
        }

        // Reached both when the setting is empty and when it is not valid JSON; callers cannot
        // tell these cases apart.
        return null;
    }

    public String getRegistrationFailureMessage() {
        return Settings.getStringOrDefaultResource("API_registration_failure_message", R.string.m);
    }

    public String getRegistrationRemoveSuccessMessage() {
        return Settings.getStringOrDefaultResource("SEMANTICS_EB_proxy_registration_remove_success_message", R.string.l);
    }

    public Boolean isSideMenuSurveyCountCheckEnabled() {
        return Settings.getBoolean("CONFIG_side_menu_survey_count_check_enabled", Boolean.FALSE);
    }

    public Boolean isSyncPushFavoritesToEb() {
        // Defaults to true, so favorites are pushed unless the setting turns this off.
        return Settings.getBoolean("CONFIG_sync_push_favorites_to_eb", Boolean.TRUE);
    }

    public boolean isRecommendationNotLoggedInProxyEnabled() {
        return Settings.getBoolean("CONFIG_recommendation_not_logged_in_proxy_enabled", Boolean.FALSE);
    }

    public Long getSideMenuSurveyCountRefreshTime() {
        // 3600 is returned when the key is unset.
        return Settings.getLong("CONFIG_side_menu_survey_count_refresh_time", 3600L);
    }

    /**
     * These four feature toggles all default to false, so each part stays off until it is
     * configured.
     */
    public boolean isProxyUsingFavorites() {
        return Settings.getBoolean("CONFIG_proxy_uses_favorites", Boolean.FALSE);
    }

    public boolean isProxyUsingMeetings() {
        return Settings.getBoolean("CONFIG_proxy_uses_meetings", Boolean.FALSE);
    }

    public boolean isProxyUsingPersonalTimes() {
        return Settings.getBoolean("CONFIG_proxy_uses_personal_times", Boolean.FALSE);
    }

    public boolean isProxyUsingRegistrations() {
        return Settings.getBoolean("CONFIG_proxy_uses_registrations", Boolean.FALSE);
    }
}
