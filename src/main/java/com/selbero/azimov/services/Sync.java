/*
 * Static helpers that read and write a signed-in user's sync data in preference stores: tokens,
 * user id, permissions, profile flag, QR code, user-data JSON and the top filter. getPreferences
 * picks the store: a per-event store named by the given server name when multi profile is
 * configured, otherwise the single global store. getActivePreference makes the same choice for the
 * external-account keys, but based on the multi-external-account setting. Methods that take no
 * server name use the current event code from the app's AppInfoProvider. clearSyncData wipes these
 * stores on logout, carrying a few chosen values across the wipe.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {

    /**
     * Setters without a server name write to the current event's store, as chosen by
     * getPreferences.
     */
    public static void setAttendeeListOptOut(boolean value) {
        getPreferences(getCurrentPrefsName()).putBoolean2("Sync_user_attendee_list_opt_out", value);
    }

    public static void setHybridAtHome(final boolean value) {
        getPreferences(Sync.getCurrentPrefsName()).putBoolean2("pref_hybrid_at_home", value);
    }

    public static void setUserPermissions(String serverName, String value) {
        getPreferences(serverName).putString2("Sync_user_permissions", value);
    }

    public static String getUserGameRole() {
        Preference store = getPreferences(Sync.getCurrentPrefsName());
        return store.getString2("Sync_user_game_role", "");
    }

    public static void markProfileExists(String server) {
        setProfileExists(server, true);
    }

    public static void setProfileExists(String server, boolean value) {
        getPreferences(server).putBoolean2("Sync_user_profile_exists", value);
    }

    public static void setQrCode(String server, String value) {
        getPreferences(server).putString2("pref_qr_code", value);
    }

    public static void setShareScheduleEnabled(boolean value) {
        getPreferences(getCurrentPrefsName()).putBoolean2("Sync_user_share_my_schedule_enabled", value);
    }

    public static boolean isShareScheduleEnabled() {
        return getPreferences(getCurrentPrefsName()).getBoolean2("Sync_user_share_my_schedule_enabled", false);
    }

    public static void setTopFilter(String serverName, int value) {
        getPreferences(serverName).putInt2("top_filter", value);
    }

    public static void setUserDataField(String field, String value) {
        // Works as a read-modify-write of the stored object, which starts from "{}" when nothing
        // is stored. Example: stored {"a":"1"} with setUserDataField("b","2") becomes
        // {"a":"1","b":"2"}. Unparseable stored text is logged and left unchanged.
        String json = getCurrentPreference().getString2("Sync_user_data", "{}");
        try {
            JSONObject object = new JSONObject(json);
            object.put(field, value);
            getCurrentPreference().putString2("Sync_user_data", object.toString());
        } catch (JSONException e) {
            Log.error(Sync.class.getSimpleName(), "setUserData: Error saving user data json");
        }
    }

    public static void setUserGameRole(final String serverName, final String gameRole) {
        getPreferences(serverName).putString2("Sync_user_game_role", gameRole);
    }

    /**
     * The result is true on every call.
     */
    public static boolean setOriginalSerial(String serverName, String value) {
        Preference store = getPreferences(serverName);
        store.putString2("Sync_original_serial", value);
        return true;
    }

    public static void setUserDataJson(String serverName, String value) {
        Preference store = getPreferences(serverName);
        store.putString2("Sync_user_data", value);
    }

    public static void clearToken(String serverName) {
        Preference store = getPreferences(serverName);
        store.remove2("Sync_token");
    }

    public static boolean hasExternalUser() {
        // Only the key's presence is checked, so a stored empty id still counts as an external
        // user.
        return getActivePreference().contains2("external_user_id");
    }

    public static boolean hasToken(String serverName) {
        Preference store = getPreferences(serverName);
        return store.contains2("Sync_token");
    }

    /**
     * A missing Product, a missing AppInfoProvider or an empty event code all give "", so the
     * result is never null.
     */
    private static String getCurrentPrefsName() {
        Product product = Product.getInstance();
        AppInfoProvider appInfoProvider = product != null ? product.getAppComponent(AppInfoProvider.class) : null;
        final String name = appInfoProvider != null ? appInfoProvider.createInfo().getEventCode() : null;
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public static Preference getActivePreference() {
        final Context context = Controller.getAppContext();
        // This checks the multi-external-account setting, not the multi-profile one used by
        // getPreferences, so external keys and sync keys can end up in different stores.
        return CONFIG.isAttendeeMultiExternalAccount() ?
                Prefs.get(context, getCurrentPrefsName()) :
                PrefsGlobal.getInstance();
    }

    public static String getExternalToken() {
        return getActivePreference().getString2("external_token", "");
    }

    public static String getExternalUserId() {
        return getActivePreference().getString2("external_user_id", "");
    }

    public static boolean isHybridAtHome() {
        return getPreferences(Sync.getCurrentPrefsName())
                .getBoolean2("pref_hybrid_at_home", false);
    }

    public static List<String> getUserPermissions() {
        final Preference preferences = getPreferences(Sync.getCurrentPrefsName());
        final String json = preferences.getString2("Sync_user_permissions", "{}");
        // Permissions are stored as an object mapping a name to a number, and only keys with value
        // 1 are returned. Example: {"edit":1,"view":0} gives ["edit"]. A stored "[]" is skipped
        // before parsing, since JSONObject cannot parse an array.
        if (!TextUtils.equals(json, "[]")) {
            try {
                final JSONObject object = new JSONObject(json);
                final List<String> permissions = new ArrayList<>(object.length());
                final Iterator<String> keys = object.keys();
                final int PERMISSION_GRANTED = 1;
                while (keys.hasNext()) {
                    final String key = keys.next();
                    if (object.optInt(key) == PERMISSION_GRANTED) permissions.add(key);
                }
                return permissions;
            } catch (JSONException e) {
                Log.verboseWithThrowable(Sync.class.getSimpleName(), "Error parsing auth permission", e);
            }
        }
        // Unparseable text and the "[]" case both return this immutable empty list, so callers
        // cannot add to it.
        return Collections.emptyList();
    }

    public static Preference getCurrentPreference() {
        return getPreferences(getCurrentPrefsName());
    }

    public static Preference getPreferences(String serverName) {
        Context context = Controller.getAppContext();
        return CONFIG.isAttendeeMultiProfile() ?
                Prefs.get(context, serverName) :
                PrefsGlobal.getInstance();
    }

    public static String getQrCode() {
        return getCurrentPreference().getString2("pref_qr_code", "");
    }

    public static String getRefreshToken(String serverName) {
        Preference store = getPreferences(serverName);
        return store.getString2("Sync_refresh_token", "");
    }

    /**
     * Reads the current event's store whenever multi profile is on.
     */
    public static String getToken() {
        return getTokenFor(getCurrentPrefsName());
    }

    public static String getTokenFor(String serverName) {
        Preference store = getPreferences(serverName);
        return store.getString2("Sync_token", "");
    }

    public static long getTokenExpires(String serverName) {
        Preference store = getPreferences(serverName);
        // Returns 0 when no expiry is stored.
        return store.getLong2("Sync_token_expires", 0L);
    }

    public static int getTopFilter() {
        Preference store = getPreferences(Sync.getCurrentPrefsName());
        // Returns -1 when no filter has been stored.
        return store.getInt2("top_filter", -1);
    }

    public static String getUserData(String field) {
        String json = getCurrentPreference().getString2("Sync_user_data", "{}");
        try {
            JSONObject object = new JSONObject(json);
            // optString returns "" for a missing field, so an absent field and bad JSON both give
            // "".
            return object.optString(field);
        } catch (JSONException e) {
            Log.error(Sync.class.getSimpleName(), "getUserData: Error parsing user data json");
        }
        return "";
    }

    public static long getUserId(String serverName) {
        Preference store = getPreferences(serverName);
        // Returns -1 when no user id is stored.
        return store.getLong2("Sync_user_id", -1L);
    }

    public static String getOriginalSerial(String serverName) {
        Preference store = getPreferences(serverName);
        // Unlike most getters here, the default is null rather than "".
        return store.getString2("Sync_original_serial", null);
    }

    public static boolean isAttendeeListOptOut() {
        Preference store = getPreferences(getCurrentPrefsName());
        return store.getBoolean2("Sync_user_attendee_list_opt_out", false);
    }

    public static boolean hasProfile(String serverName) {
        Preference store = getPreferences(serverName);
        return store.getBoolean2("Sync_user_profile_exists", false);
    }

    public static void clearSyncData(Context context) {
        // clearToken goes through getPreferences, so with multi profile off the token is removed
        // from the global store.
        clearToken(getCurrentPrefsName());
        // Keep the "PREF_had_seen_intro_screen" value across the reset of the default prefs
        boolean hadSeenIntro = Prefs.getDefault().getBoolean2("PREF_had_seen_intro_screen", false);
        Prefs.clearAll();
        // The intro flag is written back only after clearAll and reset, so the wipe cannot remove
        // it again.
        Prefs.reset();
        // restore the PREF_had_seen_intro_screen pref
        Prefs.getDefault().putBoolean2("PREF_had_seen_intro_screen", hadSeenIntro);

        // External-account keys are removed one by one from whichever store getActivePreference
        // selects, instead of clearing that store.
        final Preference preferences = getActivePreference();
        preferences.remove2("external_username");
        preferences.remove2("external_password");
        preferences.remove2("external_user_id");
        preferences.remove2("external_user_key");
        preferences.remove2("external_token");
        preferences.remove2("external_user_profile_email");
        preferences.remove2("external_user_profile_name");
        preferences.remove2("external_user_picture_url");
        preferences.remove2("external_user_picture_big_url");
        preferences.remove2("pref_hybrid_at_home");

        // Multi-event apps never clear the global store. Single-event apps clear it only when the
        // clear_global_prefs_on_logout resource is true.
        if (!CONFIG.isMultiEventApp() && context.getResources().getBoolean(R.bool.clear_global_prefs_on_logout)) {
            // Clear the global prefs, keeping the terms of service acceptance and the cluster group
            final boolean tosAccepted = PrefsGlobal.getInstance().getBoolean2("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", false);
            // The cluster group is read before clear2 and written back afterward through the
            // provider.
            AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
            final AppInfo appInfo = appInfoProvider.createInfo();
            PrefsGlobal.getInstance().clear2();
            PrefsGlobal.reset();
            PrefsGlobal.getInstance().putBoolean2("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", tosAccepted);
            appInfoProvider.setClusterGroup(appInfo.getClusterGroup());
        } else {
            // clear Social Network prefs
            PrefsGlobal.getInstance().remove2("Sync_social_network_id");
            PrefsGlobal.getInstance().remove2("Sync_social_network_email");
        }
    }
}
