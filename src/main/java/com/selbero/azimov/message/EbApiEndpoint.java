package com.selbero.azimov.message;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Util;

import java.util.Locale;

/**
 * Represented the available endpoints,
 * and related constructed-URL.
 *
 */
public enum EbApiEndpoint {

    /**
     * The list of endpoints to register.
     */
    // Favorites
    favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false, "CONFIG_has_favorite_sync"),

    // Messaging & Notes
    message_email("API_url_message_email", "v1/message/email/"),
    message_sync("API_url_message_sync", "v1/message/sync/"),
    note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),

    // Polling
    poll_sync("API_url_poll_sync", "v1/poll/sync/"),

    // Profile
    profile_update("API_url_profile_update", "v1/profile/update/"),
    profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/"),
    /**
     * This endpoint is called without an auth token.
     */
    session_info("API_url_session_info", "v1/session/info/", false),

    // Streaming Data
    stream_sync("API_url_stream_sync", "v1/stream/sync/"),

    // Sharing
    friend_share("API_url_friend_share", "v1/friend/share/", true, false, "CONFIG_enable_share_my_schedule"),

    // Feedback
    feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false, "CONFIG_has_feedback_sync"),

    /**
     * This endpoint sends no auth token and can be switched off by its CONFIG key.
     */
    live_authenticate("API_url_live_authenticate", "v1/live/authenticate/", false, false, "CONFIG_has_live_authenticate"),
    logout("API_url_logout", "v1/live/logout/"),
    /**
     * A new account from the create-account form; called without an auth token.
     */
    create_account("API_url_create_account", "v1/live/create-account/", false),

    // Actions module
    action_get_sections("API_url_action_get_sections", "v1/action/get-sections/"),
    action_get_rank("API_url_action_get_rank", "v1/action/get-rank/"),
    action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/"),
    /**
     * This is the only endpoint marked secure. Its "v1s" path differs from the others.
     */
    action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),

    //Attendee
    attendee_data("API_attendee_data", "v1/profile/get-data/"),
    attendee_matches("API_attendee_matches", "v1/profile/matches/attendee/"),
    /**
     * This shares its override key with attendee_matches, so a custom URL stored under that key
     * replaces both endpoints.
     */
    matches("API_attendee_matches", "v2/profile/matches/"),

    // Custom badge endpoints
    activate_badge("API_url_activate_badge", "v1/custom/event-link-badge-check/"),
    confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/event-link-badge/"),

    // PSN
    psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true),
    /**
     * The PSN entries share one path and differ only by override key and by any postfix added.
     */
    psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true),
    psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true),
    psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true),

    info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false),

    sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/"),

    // Magic Link
    magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false),

    // Conversational bot
    conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true),

    // Custom endpoint
    custom(null, null);




    //#################### CONFIG ####################

    /**
     * The key name for the default, custom URLs.
     */
    private static final String URL_PREFIX_SECURE = "API_url_prefix_secure";
    private static final String LIVE_URL_PREFIX_SECURE = "API_live_url_prefix_secure";

    /**
     * The custom url override, default null.
     */
    private final String overrideUrl;

    /**
     * The api endpoint.
     */
    private final String APIEndpoint;

    /**
     * Whether the endpoint is secure.
     */
    private final boolean secure;

    /**
     * Whether the endpoint needs authentication token in the header.
     */
    private final boolean needsAuthToken;

    /**
     * The key to enable the endpoint call.
     */
    private final String enableKey;

    /**
     * Postfix appended to the URL.
     */
    private String mPostFix = "";



    //#################### CONSTRUCTOR ####################

    /**
     * Private constructor.
     * @param pOverrideUrl
     * @param pApiEndpoint
     */
    EbApiEndpoint(
            String pOverrideUrl,
            String pApiEndpoint) {
         // Defaults: auth token required, not secure, no enable key.
         this(pOverrideUrl, pApiEndpoint, true);
    }

    /**
     * Private constructor.
     * @param pOverrideUrl
     * @param pApiEndpoint
     */
    EbApiEndpoint(
            String pOverrideUrl,
            String pApiEndpoint,
            boolean pNeedsAuthToken) {

        this(pOverrideUrl, pApiEndpoint, pNeedsAuthToken, false, null);
    }


    /**
     * Private constructor.
     * @param pOverrideUrl
     * @param pEndpoint
     */
    EbApiEndpoint(String pOverrideUrl, String pEndpoint, boolean pNeedsAuthToken, boolean pSecure, String pEnableKey) {
        overrideUrl = pOverrideUrl;
        APIEndpoint = pEndpoint;
        needsAuthToken = pNeedsAuthToken;
        enableKey = pEnableKey;
        secure = pSecure;
    }




    //#################### PUBLIC ####################


    /**
     * Getter for the determined URL to use.
     */
    public String getUrl(String pid) {
        // Use the custom override if set, else the default URL
        String customUrl = Settings.getString(overrideUrl);
        // Run replace
        String url = runReplace(TextUtils.isEmpty(customUrl) ? buildDefaultUrl() : customUrl, pid) + mPostFix;
        // The language is added after the postfix. Example: ".../v1/poll/sync/?lang=en", or
        // "&lang=en" when the URL already has a query.
        if (!TextUtils.isEmpty(url) && CONFIG.isApiAppendLang()) {
            url = addMarkup(url) + "lang=" + Locale.getDefault().getLanguage();
        }
        return url;
    }

    /**
     * Get the URL for the current product.
     */
    public String getUrl() {
        String pid = Product.getInstance()
                .getAppComponent(AppInfoProvider.class)
                .createInfo()
                .getEventCode();

        // A null pid becomes "", because String.replace throws on a null replacement. An empty pid
        // turns "v2/streams/{:pid:}/messages/" into "v2/streams//messages/".
        return getUrl(TextUtils.isEmpty(pid) ? "" : pid);
    }

    public boolean isEnabled() {
        // An endpoint with no enable key is always enabled.
        return TextUtils.isEmpty(enableKey) ? true : Settings.getBoolean(enableKey, true);
    }

    public boolean isSecure() { return secure; }

    public boolean needsAuthToken() { return needsAuthToken; }

    public void setUrlPostfix(String postFix){
        // postFix must be non-empty, since charAt(-1) throws. For example, "v2" is stored as
        // "v2/". The value is held on the shared enum constant, so it applies to every later
        // getUrl call on this endpoint.
        if (postFix.charAt(postFix.length() - 1) != '/') {
            postFix += "/";
        }
        this.mPostFix = postFix;
    }


    /**
     * Run any replace required.
     */
    private String runReplace(String pUrl, String pid) {
        // "{:pid:}" is the only placeholder replaced, and every occurrence of it is replaced.
        return pUrl.replace("{:pid:}", pid);
    }

    /**
     * Build the default URL with custom prefix/postfix.
     */
    private String buildDefaultUrl() {
        return getBaseUrl() + APIEndpoint;
    }

    /**
     * Getter for the default value for the live TLS environment.
     */
    public static String getBaseUrl() {
        return getLiveUrl();
    }
    /**
     * Used to construct a default URL to be used.
     */
    private static String getLiveUrl() {
        int id = Reflect.getResourceId("string", URL_PREFIX_SECURE);
        String commonPart;
        // The built-in host is used when the resource lookup returns no positive id.
        if (id > 0) {
            commonPart = Controller.getAppContext().getString(id);
        } else {
            commonPart = "https://webservice.example/";
        }

        return Util.isNotEmpty(commonPart) && !commonPart.endsWith("/") ?
                commonPart + "/" : commonPart;
    }

    public static String getBaseLiveUrl() {
        // Determine whether custom override is set
        int id = Reflect.getResourceId("string", LIVE_URL_PREFIX_SECURE);
        String baseLiveUrl = getBaseUrl().replace("webservice", "live");
        if(id > 0) {
            baseLiveUrl = Controller.getAppContext().getString(id);
        }
        return Util.isNotEmpty(baseLiveUrl) && !baseLiveUrl.endsWith("/") ? baseLiveUrl + "/" : baseLiveUrl;
    }

    private String addMarkup(String url) {
        // "a/b" becomes "a/b?", and "a/b?x=1" becomes "a/b?x=1&".
        return url.contains("?") ? url + "&" : url + "?";
    }
}
