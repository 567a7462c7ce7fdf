/*
 * Gathers the app's tunable behaviour behind static accessors, nearly all of which read one key
 * starting with CONFIG_ through Settings and pass it a built-in default. Some keys are built from
 * a caller's argument, so one accessor covers a family of settings. Some defaults come from
 * another accessor, a second key, an Android resource or the caller. The class keeps no state of
 * its own, so every call goes back to Settings or to the app resources. One accessor reads only an
 * app resource, and one parses a comma-separated list of ids into positive longs.
 */
package com.pritelor.config;

import android.text.TextUtils;

import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields, so the accessors are independent and
 * can be called in any order. The ones that touch resources dereference Controller.getAppContext()
 * directly, so they need that call to return a context.
 */
public class CONFIG {

    public static String getAlphabeticalListHeaderDataExtKey() {
        return Settings.getStringWithDefault("CONFIG_alphabetical_list_header_data_ext_key", "desc");
    }

    public static boolean isEnableEventLeftImageInSchedule() {
        return Settings.getBoolean("CONFIG_enable_event_left_image_in_schedule", false);
    }

    public static boolean isFavouritesShowNavigationControllerToolbar() {
        return Settings.getBoolean("CONFIG_favourites_show_navigation_controller_toolbar", true);
    }

    public static boolean isMapForceOceanMapShowCentreButton() {
        return Settings.getBoolean("CONFIG_map_force_ocean_map_show_centre_button", false);
    }

    public static String getSearchIndexExtraJoin() {
        // Like getSearchIndexExtraWhere, this passes the empty string as the default instead of
        // null. Both keys are read separately, so setting the join fragment does not change the
        // where fragment.
        return Settings.getStringWithDefault("CONFIG_search_index_extra_join", "");
    }

    public static boolean isStartStopTimeDisplay() {
        return Settings.getBoolean("CONFIG_start_stop_time_display", false);
    }

    public static boolean isAlphabeticalListHeaderEnabled() {
        // Works beside getAlphabeticalListHeaderMaxLines and getAlphabeticalListHeaderDataExtKey.
        // Each of the three keys is read on its own, and this switch defaults to off even when the
        // other two keys are set.
        return Settings.getBoolean("CONFIG_alphabetical_list_header_enabled", false);
    }

    @Deprecated
    public static boolean isEnableEventSearch() {
        // Deprecated, so any caller compiles with a deprecation warning, but the key is still
        // read. It defaults to true, as do the other deprecated per-entity search switches for
        // venues, attendees and the index.
        return Settings.getBoolean("CONFIG_enable_event_search", true);
    }

    public static boolean isFeedbackEnableAutoSync(boolean defaultValue) {
        // The caller chooses the default. Two call sites passing different defaults can get
        // different answers for an unset key; only a stored value makes them agree.
        return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", defaultValue);
    }

    public static boolean isMapForceVenueList() {
        return Settings.getBoolean("CONFIG_map_force_venue_list", false);
    }

    public static String getSearchIndexExtraWhere() {
        return Settings.getStringWithDefault("CONFIG_search_index_extra_where", "");
    }

    public static boolean isSubCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_sub_category_list_hide_all_cell", false);
    }

    public static int getAlphabeticalListHeaderMaxLines() {
        // The default 2147483646 is Integer.MAX_VALUE minus one, so unless the key is set the
        // header's line limit sits far above any realistic text length.
        return Settings.getInt("CONFIG_alphabetical_list_header_max_lines", 2147483646);
    }

    public static boolean isEnableExportNoteDetail() {
        return Settings.getBoolean("CONFIG_enable_export_note_detail", true);
    }

    public static boolean isFeedbackEnableDidNotAttendButton() {
        return Settings.getBoolean("CONFIG_feedback_enable_did_not_attend_button", false);
    }

    public static boolean isMapHidePinFilter() {
        return Settings.getBoolean("CONFIG_map_hide_pin_filter", false);
    }

    public static boolean isSearchLegacyEnabled() {
        return Settings.getBoolean("CONFIG_search_legacy_enabled", true);
    }

    public static boolean isSubCategoryRecordsAmtInCellHide() {
        return Settings.getBoolean("CONFIG_sub_category_records_amt_in_cell_hide", false);
    }

    public static boolean isAlwaysHideTimezone() {
        return Settings.getBoolean("CONFIG_always_hide_timezone", false);
    }

    public static boolean isEnableExportNoteGlobal() {
        return Settings.getBoolean("CONFIG_enable_export_note_global", true);
    }

    public static String getFeedbackEventTypeLinkEntities() {
        // No default is passed, unlike most string accessors here. The result for an unset key is
        // whatever Settings.getString gives, and the same holds for
        // getFeedbackEventTypeLinkObjTypes.
        return Settings.getString("CONFIG_feedback_event_type_link_entities");
    }

    public static boolean isMapHideSingleRegionTopbar() {
        return Settings.getBoolean("CONFIG_map_hide_single_region_topbar", true);
    }

    @Deprecated
    public static int getSearchMinChar() {
        // Deprecated twin of getSearchMinimumCharacterLength. It reads a different key and
        // defaults to 2 rather than 3, so the two disagree unless both keys are stored with the
        // same value.
        return Settings.getInt("CONFIG_search_min_char", 2);
    }

    public static long getSyncDelay() {
        // Read as a long, while getIndoorFootfallTrackSyncDelay uses the same default of 300 but
        // reads its own key as an int. The two delays are unrelated keys.
        return Settings.getLong("CONFIG_sync_delay", 300);
    }

    public static int getAndroidMediaPlayerAudioBufferSegmentCount() {
        // Defaults to 32 segments, and getAndroidMediaPlayerAudioBufferSegmentSizeKb defaults to
        // 64 KB per segment, so 32 × 64 gives 2048 KB in total. Each key can be overridden on its
        // own.
        return Settings.getInt("CONFIG_android_media_player_audio_buffer_segment_count", 32);
    }

    public static boolean isEnableFavoriteSeparatorFor(String type) {
        // The caller's type is appended verbatim: "e" reads
        // CONFIG_enable_favorite_separator_for_e. A null type becomes the text "null" through Java
        // string concatenation, which gives the key CONFIG_enable_favorite_separator_for_null.
        return Settings.getBoolean("CONFIG_enable_favorite_separator_for_" + type, false);
    }

    public static String getFeedbackEventTypeLinkObjTypes() {
        return Settings.getString("CONFIG_feedback_event_type_link_obj_types");
    }

    public static int getMapMaxPins() {
        // Defaults to 150. A stored zero or negative number is returned as it is, because no
        // clamping happens here.
        return Settings.getInt("CONFIG_map_max_pins", 150);
    }

    /**
     * Defines the minimum number of characters before we will execute a search
     *
     * @return int defining the number of characters with a default value of 3
     */
    public static int getSearchMinimumCharacterLength() {
        return Settings.getInt("CONFIG_search_minimum_character_length", 3);
    }

    public static boolean isSyncShowLogoutInBottombar() {
        return Settings.getBoolean("CONFIG_sync_show_logout_in_bottombar" , false);
    }

    public static int getAndroidMediaPlayerAudioBufferSegmentSizeKb() {
        return Settings.getInt("CONFIG_android_media_player_audio_buffer_segment_size_KB", 64);
    }

    public static boolean isEnableFavoritesNavbarExportAll() {
        return Settings.getBoolean("CONFIG_enable_favorites_navbar_export_all", false);
    }

    public static int getFeedbackHidePastEventBufferSeconds() {
        return Settings.getInt("CONFIG_feedback_hide_past_event_buffer_seconds", 0);
    }

    public static int getMapZoomMaxOffset() {
        return Settings.getInt("CONFIG_map_zoom_max_offset", 0);
    }

    /**
     * config overwrite for search controller results limit
     *
     * @return results limit string
     */
    public static String getSearchResultsLimit() {
        // The limit comes back as text, "30" by default, so a caller needing a number has to parse
        // it. A non-numeric stored value passes through unchecked.
        return Settings.getStringWithDefault("CONFIG_search_results_limit", "30");
    }

    public static long getTicketSyncWindow() {
        return Settings.getLong("CONFIG_ticket_sync_window", 60000);
    }

    public static int getAndroidMediaPlayerMinBufferMs() {
        // Defaults to 2000 for the minimum buffer and 4000 for the rebuffer value in
        // getAndroidMediaPlayerMinRebufferMs. The two are separate keys, so raising one does not
        // raise the other.
        return Settings.getInt("CONFIG_android_media_player_min_buffer_ms", 2000);
    }

    public static boolean isEnableHybridTimeZoneSetting() {
        return Settings.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false);
    }

    public static boolean isFeedbackMultiSetValidationEnabled() {
        return Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false);
    }

    public static int getMapZoomMinOffset() {
        // The min, max and plain zoom offsets are three independent keys that each default to 0.
        // Setting one leaves the other two at their own stored or default value.
        return Settings.getInt("CONFIG_map_zoom_min_offset", 0);
    }

    @Deprecated
    public static boolean isSearchShowEventCategory() {
        return Settings.getBoolean("CONFIG_search_show_event_category", false);
    }

    // The key is suffixed with the absolute value of the given number
    public static String getUnfavoritableOnFavoriteMessage(int index) {
        // R.string.unfavoritable_on_favorite_message is the fallback for every index. Indexes 2
        // and -2 both read CONFIG_unfavoritable_on_favorite_message_2. Math.abs(Integer.MIN_VALUE)
        // stays negative in Java, so that single index gives a key ending in -2147483648.
        return Settings.getStringResource("CONFIG_unfavoritable_on_favorite_message_" + Math.abs(index), R.string.unfavoritable_on_favorite_message);
    }

    public static int getAndroidMediaPlayerMinRebufferMs() {
        return Settings.getInt("CONFIG_android_media_player_min_rebuffer_ms", 4000);
    }

    @Deprecated
    public static boolean isEnableIndexSearch() {
        // Deprecated, still read, and defaults to true. This is separate from isSearchEnabled, so
        // turning the master search key off does not change what this returns.
        return Settings.getBoolean("CONFIG_enable_index_search", true);
    }

    public static boolean isFeedbackShowRequiredLegend() {
        return Settings.getBoolean("CONFIG_feedback_show_required_legend", true);
    }

    public static int getMapZoomOffset() {
        return Settings.getInt("CONFIG_map_zoom_offset", 0);
    }

    @Deprecated
    public static boolean isSearchShowEventTypeCategory() {
        return Settings.getBoolean("CONFIG_search_show_event_type_category", false);
    }

    public static boolean isUrbanAirshipNamedUserEnabled() {
        return Settings.getBoolean("CONFIG_urban_airship_named_user_enabled", false);
    }

    public static boolean isApiAppendLang() {
        return Settings.getBoolean("CONFIG_api_append_lang", true);
    }

    public static boolean isEnableLoginScanner() {
        return Settings.getBoolean("CONFIG_enable_login_scanner", false);
    }

    public static boolean isFeedbackShowSubmitButton() {
        return Settings.getBoolean("CONFIG_feedback_show_submit_button", true);
    }

    public static boolean isMapsDownloadAllOverlays() {
        return Settings.getBoolean("CONFIG_maps_download_all_overlays", false);
    }

    public static JSONObject getSessionLive() {
        // No default is passed. getErrorMessageMapping, by contrast, supplies an empty JSONObject,
        // so an unset key here yields whatever Settings.getJsonObject returns.
        return Settings.getJsonObject("CONFIG_session_live");
    }

    public static boolean isUserProfileBlurredBgEnabled() {
        return Settings.getBoolean("CONFIG_user_profile_blurred_bg_enabled", true);
    }

    public static int getApiMaxAttempts() {
        // Defaults to 3 attempts. getRatingPromptAttempts and botTokenRetryLimit also default to
        // 3, but each reads its own key.
        return Settings.getInt("CONFIG_api_max_attempts", 3);
    }

    /**
     * Defines whether or not quickplay icon is enabled in list
     *
     * @return true if is enabled, false otherwise
     */
    public static boolean isQuickPlayScheduleListIconEnabled() {
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", true);
    }

    public static long getFeedbackTimeStartOffset() {
        // Defaults to Long.MAX_VALUE rather than 0, so an unset key reads as the largest long
        // value instead of as a zero offset.
        return Settings.getLong("CONFIG_feedback_time_start_offset", Long.MAX_VALUE);
    }

    public static boolean isMapsUsePackaged() {
        return Settings.getBoolean("CONFIG_maps_use_packaged", true);
    }

    public static String getSessionLiveMessageDateFormat() {
        // In Java date-pattern syntax the quoted 'at' is literal text between the date and the
        // time, MMMM is the full month name, and h:mm a is a 12-hour time followed by an AM/PM
        // marker.
        return Settings.getStringWithDefault("CONFIG_session_live_message_date_format", "MMMM dd 'at' h:mm a");
    }

    public static boolean isUserProfilePhotoEnabled() {
        return Settings.getBoolean("CONFIG_user_profile_photo_enabled", true);
    }

    public static String getAroundMeVenueDefaultTab() {
        return Settings.getString("CONFIG_around_me_venue_default_tab");
    }

    /**
     * Return if the quickplay button is enabled
     *
     * @return true if is enabled, false otherwise
     */
    public static boolean isQuickPlayScheduleListPlayEnabled() {
        // The quick play icon defaults to on while the play button defaults to off. They are
        // separate keys, so the icon can show without the button.
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false);
    }

    public static boolean isFeedbackUseScaleRating() {
        return Settings.getBoolean("CONFIG_feedback_use_scale_rating", false);
    }

    public static boolean isMeetingsEnabled() {
        return Settings.getBoolean("CONFIG_meetings_enabled", true);
    }

    public static String getSessionLiveMessageLocale() {
        return Settings.getString("CONFIG_session_live_message_locale");
    }

    /**
     * Returns the result limit for the venue events screen
     *
     * @return results limit string for venue events
     */
    public static String getVenueEventsQueryLimit() {
        // Defaults to "100", above the "30" used by getSearchResultsLimit and
        // getAddTagsSearchLimit. Like them, it is returned as text and not parsed.
        return Settings.getStringWithDefault("CONFIG_venue_events_query_limit", "100");
    }

    public static boolean isAttendeeAllowProfileUpload() {
        return Settings.getBoolean("CONFIG_attendee_allow_profile_upload", false);
    }

    public static boolean isRemindersEnabled() {
        return Settings.getBoolean("CONFIG_enable_reminders", true);
    }

    public static boolean isFilterScreenFilterCategories() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_categories", false);
    }

    public static int getMultiMessageDelaySeconds() {
        // Defaults to 5 and is returned as an int. The stored value is not range-checked, so 0 or
        // a negative number reaches the caller unchanged.
        return Settings.getInt("CONFIG_multi_message_delay_seconds", 5);
    }

    /**
     * Defines whether or not an data optin checkbox is displayed
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowAnalyticsOptin() {
        // Most settings-screen opt-in switches below default to true in code. This one, and
        // isSettingsShowAnalyticsTrackUserId, take their fallback from an app boolean resource
        // instead, here R.bool.settings_show_analytics_optin.
        return Settings.getBooleanResource("CONFIG_settings_show_analytics_optin", R.bool.settings_show_analytics_optin);
    }

    // Falls back to the skip venue detail setting when not defined
    public static boolean isVenueFallthroughToEventType() {
        // The inner CONFIG_skip_venue_detail read happens first on every call and becomes the
        // default for the outer key. With the outer key unset and skip_venue_detail false, the
        // result is false; with both unset it is true. A stored outer value decides the result
        // either way.
        return Settings.getBoolean(
                "CONFIG_venue_fallthrough_to_event_type",
                Settings.getBoolean(
                        "CONFIG_skip_venue_detail",
                        true
                )
        );
    }

    public static boolean isAttendeeCategoryMandatory() {
        return Settings.getBoolean("CONFIG_attendee_category_mandatory", false);
    }

    public static boolean isScheduleTabTopFilterEnabled() {
        // Reads the same key that isTopFilterEnabled("schedule") builds, with the same false
        // default, so the two always agree.
        return Settings.getBoolean("CONFIG_enable_schedule_tab_top_filter", false);
    }

    public static boolean isFilterScreenFilterPrice() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_price", false);
    }

    public static Class<?> getMultieventPickerClass() {

        // Util.getClassFromSettings gets the key and MEGActivity.class as fallback, so callers
        // receive a Class rather than a name. getLoaderClassname and getMainActivityClass follow
        // the same pattern with Loader and DualPanelActivity.
        return Util.getClassFromSettings("CONFIG_multievent_picker_class", MEGActivity.class);
    }

    /**
     * Defines whether or not the track of user ids option is displayed
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowAnalyticsTrackUserId() {
        // Shares the resource-backed pattern of isSettingsShowAnalyticsOptin. The fallback is
        // R.bool.settings_show_analytics_track_user_id, so the two analytics switches can differ
        // per resource set.
        return Settings.getBooleanResource("CONFIG_settings_show_analytics_track_user_id", R.bool.settings_show_analytics_track_user_id);
    }

    public static boolean isVenueFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_venue_filter_show_whatson", false);
    }

    public static boolean isAttendeeJsonDataExtensions() {
        return Settings.getBoolean("CONFIG_attendee_json_data_extensions", false);
    }

    public static boolean isScheduleTopfilterSelectorRolloverEnabled() {
        return Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false);
    }

    public static boolean isFilterScreenFilterTimeSlider() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_time_slider", false);
    }

    public static boolean isMyProfileShowSettings() {
        return Settings.getBoolean("CONFIG_my_profile_show_settings", true);
    }

    /**
     * Defines whether or not an attendee/speaker location optin checkbox is displayed (default:
     * true)
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowAttendeeOptin() {
        return Settings.getBoolean("CONFIG_settings_show_attendee_optin", true);
    }

    public static String getVotingDetailDisplayType() {
        // Defaults to the text "et_voting". isVotingEnabled reads a separate key that defaults to
        // false, so this display type is read even when voting is off.
        return Settings.getStringWithDefault("CONFIG_voting_detail_display_type", "et_voting");
    }

    public static boolean isAttendeeMultiExternalAccount() {
        return Settings.getBoolean("CONFIG_attendee_multi_external_account", true);
    }

    public static boolean isSearchEnabled() {
        // The master search key CONFIG_enable_search. The per-entity enable_*_search keys are read
        // separately, and nothing here combines them with this one.
        return Settings.getBoolean("CONFIG_enable_search", true);
    }

    public static boolean isFilterScreenFilterTopFilter() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_top_filter", false);
    }

    public static boolean isMyProfileShowSettingsInTopBar() {
        return Settings.getBoolean("CONFIG_my_profile_show_settings_in_top_bar", true);
    }

    /**
     * Defines whether or not an explicit direct message optin checkbox is displayed (default: true)
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowDirectMessageOptin() {
        return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", true);
    }

    public static boolean isVotingEnabled() {
        return Settings.getBoolean("CONFIG_voting_enabled", false);
    }

    public static boolean isAttendeeMultiProfile() {
        return Settings.getBoolean("CONFIG_attendee_multi_profile", true);
    }

    @Deprecated
    public static boolean isEnableSearchTopfilters() {
        return Settings.getBoolean("CONFIG_enable_search_topfilters", false);
    }

    public static boolean isFilterScreenFriends() {
        return Settings.getBoolean("CONFIG_filter_screen_friends", false);
    }

    public static String getMyProfileTile() {
        return Settings.getStringWithDefault("CONFIG_my_profile_tile", "");
    }

    /**
     * Defines whether or not an explicit email optin checkbox is displayed (default: true)
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowEmailOptin() {
        return Settings.getBoolean("CONFIG_settings_show_email_optin", true);
    }

    public static boolean isWebviewEnableViewport() {
        return Settings.getBoolean("CONFIG_webview_enable_viewport", true);
    }

    public static String getAttendeeTabs() {
        // Passes null as the default, whereas getNetworkingTabs passes the empty string. The two
        // tab lists therefore differ in what an unset key can give back.
        return Settings.getStringWithDefault("CONFIG_attendee_tabs", null);
    }

    public static boolean isEnableSubcategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false);
    }

    public static boolean isFindMyLocation() {
        return Settings.getBoolean("CONFIG_find_my_location", true);
    }

    public static String getNetworkingTabs() {
        return Settings.getStringWithDefault("CONFIG_networking_tabs", "");
    }

    /**
     * Defines whether or not an ibeacon switch is displayed in settings (default: true)
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowIbeacon() {
        return Settings.getBoolean("CONFIG_settings_show_ibeacon", true);
    }

    public static boolean isWebviewForceOfflineCaching() {
        return Settings.getBoolean("CONFIG_webview_force_offline_caching", true);
    }

    public static boolean isAttendeesEnableProfileEditing() {
        return Settings.getBoolean("CONFIG_attendees_enable_profile_editing", false);
    }

    public static boolean isTopFilterEnabled(String type) {
        // The type sits in the middle of the key: "schedule" gives
        // CONFIG_enable_schedule_top_filter, which is the key isScheduleTabTopFilterEnabled reads.
        // A null type yields CONFIG_enable_null_top_filter.
        return Settings.getBoolean("CONFIG_enable_" + type + "_top_filter", false);
    }

    public static boolean isForceDetailEventView() {
        return Settings.getBoolean("CONFIG_force_detail_event_view", false);
    }

    public static String[] getNonregisteringRoles() {
        // Splits the stored value on commas through Settings.getSplitStringArray.
        // getWhiteListUrlParams and getExcludedIndexDisplayTypesNonLoggedIn use the same
        // separator.
        return Settings.getSplitStringArray("CONFIG_nonregistering_roles", ",");
    }

    /**
     * Defines whether logout (clearing data) is shown for the settings page
     */
    public static boolean isSettingsShowLogout() {
        return Settings.getBoolean("CONFIG_settings_show_logout", true);
    }

    public static boolean isWebviewOpenPdfInGoogledrive() {
        return Settings.getBoolean("CONFIG_webview_open_pdf_in_googledrive", true);
    }

    public static boolean isAuthenticationMandatoryForDocuments() {
        return Settings.getBoolean("CONFIG_authentication_mandatory_for_documents", false);
    }

    public static boolean isTabletEnabled() {
        return Settings.getBoolean("CONFIG_enable_tablet", true);
    }

    public static boolean isForceTime24Hours() {
        return Settings.getBoolean("CONFIG_force_time_24_hours", false);
    }

    public static JSONArray getNoteTabs() {
        // The default JSON text lists four tabs: Schedule, Speaker, Attendee and Venue. Each has
        // tab_name, sql_table and a short type code (e, et, a, v). The getFavTabs default has the
        // same shape but no Attendee tab.
        return Settings.getJsonArrayWithDefault("CONFIG_note_tabs",
                "[{\"tab_name\":\"Schedule\",\"sql_table\":\"event\",\"type\":\"e\"},{\"tab_name\":\"Speaker\",\"sql_table\":\"event_type\",\"type\":\"et\"},{\"tab_name\":\"Attendee\",\"sql_table\":\"attendee\",\"type\":\"a\"},{\"tab_name\":\"Venue\",\"sql_table\":\"venue\",\"type\":\"v\"}]");
    }

    /**
     * Defines whether or not an push location service optin checkbox is displayed (default: true)
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowPushLocation() {
        return Settings.getBoolean("CONFIG_settings_show_push_location", true);
    }

    public static long getWhatsonBannerAnimationSec() {
        // The animation time is a long that defaults to 1, while getWhatsonBannerDurationSec reads
        // a double that defaults to 5.0. Only the duration accessor returns fractional seconds.
        return Settings.getLong("CONFIG_whatson_banner_animation_sec", 1L);
    }

    public static boolean isAuthorizeMandatory() {
        return Settings.getBoolean("CONFIG_authorize_mandatory", false);
    }

    @Deprecated
    public static boolean isEnableVenueSearch() {
        return Settings.getBoolean("CONFIG_enable_venue_search", true);
    }

    public static long getFriendCommonFavoritesCutoffSeconds() {
        // The default of 86400 seconds is 24 × 60 × 60, one day.
        return Settings.getLong("CONFIG_friend_common_favorites_cutoff_seconds", 86400L);
    }

    public static int getNumberOfTimesToPromptFromFavoriting() {
        // Defaults to a single prompt. Like the other count accessors, a stored value is returned
        // without bounds checks.
        return Settings.getInt("CONFIG_number_of_times_to_prompt_from_favoriting", 1);
    }

    /**
     * Defines whether or not an push notifications optin checkbox is displayed (default: true)
     *
     * @return true if shown, false if hidden
     */
    public static boolean isSettingsShowPushNotifOptin() {
        return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", true);
    }

    public static double getWhatsonBannerDurationSec() {
        return Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5.0);
    }

    public static long getAuxAttendeesLifetime() {
        return Settings.getLong("CONFIG_aux_attendees_lifetime", 300000L);
    }

    public static JSONObject getErrorMessageMapping() {
        // Java evaluates the arguments first, so a new empty JSONObject is built on every call,
        // even when the key is set. No default object is shared between calls.
        return Settings.getJsonObjectWithDefault("CONFIG_error_message_mapping", new JSONObject());
    }

    public static JSONArray getGameCodeInputMethods() {
        // No default is passed here, as with getCreateAccountFields. getNoteTabs and getFavTabs,
        // in contrast, supply JSON text defaults.
        return Settings.getJsonArray("CONFIG_game_code_input_methods");
    }

    public static boolean isOpenInBrowserMenuOption() {
        return Settings.getBoolean("CONFIG_open_in_browser_menu_option", true);
    }

    public static boolean isShareMyPin() {
        return Settings.getBoolean("CONFIG_share_my_pin", false);
    }

    public static boolean isWhatsonBannerSliding() {
        return Settings.getBoolean("CONFIG_whatson_banner_sliding", true);
    }

    public static boolean isBarcodeScannerEnableGoogleVision() {
        return Settings.getBoolean("CONFIG_barcode_scanner_enable_google_vision", true);
    }

    public static String getEvaluationBannerLinkUrl() {
        return Settings.getString("CONFIG_evaluation_banner_link_url");
    }

    public static boolean isActionsFeedbackActionEnabled() {
        return Settings.getBoolean("CONFIG_actions_feedback_action_enabled", false);
    }

    public static boolean isParticipantsEnableAutoheader() {
        return Settings.getBoolean("CONFIG_participants_enable_autoheader", true);
    }

    public static boolean isShareMyPinUseEventLocation() {
        return Settings.getBoolean("CONFIG_share_my_pin_use_event_location", false);
    }

    public static String[] getWhiteListUrlParams() {
        return Settings.getSplitStringArray("CONFIG_white_list_url_params", ",");
    }

    public static long getBarcodeScannerRepeatDelayMilliseconds() {
        return Settings.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 1500);
    }

    public static String getEvaluationBannerPictureUrl() {
        return Settings.getString("CONFIG_evaluation_banner_picture_url");
    }

    public static boolean isGameSaveActionsBeforeLogin() {
        return Settings.getBoolean("CONFIG_game_save_actions_before_login", false);
    }

    public static boolean isPasswordRecoveryEnabled() {
        return Settings.getBoolean("CONFIG_password_recovery_enabled", false);
    }

    public static boolean isShareMyScheduleEnableFriendDetails() {
        return Settings.getBoolean("CONFIG_share_my_schedule_enable_friend_details", true);
    }

    public static boolean isBeaconAllEnable() {
        return Settings.getBoolean("CONFIG_beacon_all_enable", false);
    }

    public static boolean isEventDetailsScheduleEventShowTimeOnly() {
        return Settings.getBoolean("CONFIG_event_details_schedule_event_show_time_only", false);
    }

    public static boolean hasSideMenuAd() {
        return Settings.getBoolean("CONFIG_has_side_menu_ad", false);
    }

    public static boolean isPasswordRecoveryOpenExternal() {
        return Settings.getBoolean("CONFIG_password_recovery_open_external", true);
    }

    public static boolean isShareMyScheduleEnableInvite() {
        return Settings.getBoolean("CONFIG_share_my_schedule_enable_invite", false);
    }

    public static String getBeaconAndroidDeniedOsVersions() {
        return Settings.getStringWithDefault("CONFIG_beacon_android_denied_os_versions", "");
    }

    /**
     * Parses the comma separated list of injected favorites
     *
     * @return the positive ids of the list; unparsable entries are skipped
     */
    public static List<Long> getEventFeedbackInjectedFavorites() {
        // The empty-string default makes an unset key fail the isEmpty check below, so the method
        // returns an empty list and never null.
        String value = Settings.getStringWithDefault("CONFIG_event_feedback_injected_favorites", "");
        // A new ArrayList is made on every call, so a caller can change its copy without affecting
        // other callers' results.
        List<Long> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // String.split drops trailing empty pieces, so "5,7," yields two parts. Leading or
            // inner empties, as in ",5,,7", survive the split and are skipped by the isEmpty
            // check. A piece made of spaces is not empty and goes on to the parser.
            for (String part : value.split(",")) {
                if (!TextUtils.isEmpty(part)) {
                    // The null passed as default means a piece the parser cannot read comes back
                    // as null and is dropped below, instead of raising an exception from here.
                    Long id = MathUtil.parseLongOrDefault(part, null);
                    // The null test must come first, because id > 0L unboxes the Long and would
                    // throw NullPointerException on null. Zero and negatives are dropped, so
                    // "12,0,-3,7,7" yields [12, 7, 7]: order is kept and duplicates stay.
                    if (id != null && id > 0L) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    public static boolean isHideAnonymousStreamMessagingCheckBox() {
        return Settings.getBoolean("CONFIG_hide_anonymous_stream_messaging_check_box", false);
    }

    public static boolean isPasswordlessLoginEnabled() {
        return Settings.getBoolean("CONFIG_passwordless_login_enabled", false);
    }

    public static boolean isShareMyScheduleFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_share_my_schedule_filter_show_whatson", true);
    }

    public static String getBeaconAndroidDevices() {
        return Settings.getString("CONFIG_beacon_android_devices");
    }

    public static boolean isEventListEnableAlphaHeader(boolean defaultValue) {
        // The caller supplies the default, as in isEventListEnableScrollAlphaIndexer. The alpha
        // header and the scroll indexer read different keys, so either can be on without the
        // other.
        return Settings.getBoolean("CONFIG_event_list_enable_alpha_header", defaultValue);
    }

    public static boolean isHideZeroMinutes() {
        // Independent of isTrimZeroMinutes. They read CONFIG_hide_zero_minutes and
        // CONFIG_trim_zero_minutes, both defaulting to false, so setting one leaves the other
        // unchanged.
        return Settings.getBoolean("CONFIG_hide_zero_minutes", false);
    }

    public static boolean isPollShowVotesCount() {
        return Settings.getBoolean("CONFIG_poll_show_votes_count", true);
    }

    public static boolean isShareMyScheduleLinkToAttendee() {
        return Settings.getBoolean("CONFIG_share_my_schedule_link_to_attendee", false);
    }

    public static String getUserAgent() {
        return Settings.getString("CONFIG_USER_AGENT");
    }

    public static boolean isCategoryColorInScheduleAllowLeftJoin() {
        return Settings.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", false);
    }

    public static boolean isEventListEnableScrollAlphaIndexer(boolean defaultValue) {
        return Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", defaultValue);
    }

    public static boolean isIgnoreMuteButton() {
        return Settings.getBoolean("CONFIG_ignore_mute_button", false);
    }

    public static boolean isPollSeparateDetails() {
        return Settings.getBoolean("CONFIG_poll_separate_details", true);
    }

    public static boolean isShareMyScheduleShowPrompt() {
        return Settings.getBoolean("CONFIG_share_my_schedule_show_prompt", true);
    }

    public static boolean isAboutDisplayAppSettings() {
        return Settings.getBoolean("CONFIG_about_display_app_settings", true);
    }

    public static boolean isCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_category_list_hide_all_cell", false);
    }

    public static String getEventListOrderBy() {
        // The default is an SQLite ordering list: sort_order first, then name compared
        // case-insensitively through COLLATE NOCASE, then time_start as the final tie-breaker. Its
        // columns are qualified with event, so any query using it must name that table or alias
        // event.
        return Settings.getStringWithDefault("CONFIG_event_list_order_by", "event.sort_order, event.name COLLATE NOCASE, event.time_start");
    }

    public static String getImportProfileSources() {
        // Uses Settings.getStringOrDefault, while the other defaulted strings here use
        // getStringWithDefault. The default is "manual".
        return Settings.getStringOrDefault("CONFIG_import_profile_sources", "manual");
    }

    public static boolean isPollShowPvalue() {
        return Settings.getBoolean("CONFIG_poll_show_pvalue", true);
    }

    public static boolean isShowAttendeeCategoryRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_attendee_category_row_thumbnail", true);
    }

    public static boolean isAboutDisplayPoweredBy() {
        return Settings.getBoolean("CONFIG_about_display_powered_by", true);
    }

    public static String getChangePhotoSources() {
        return Settings.getString("CONFIG_change_photo_sources");
    }

    public static boolean isEventRegistrationNoRequest() {
        return Settings.getBoolean("CONFIG_event_registration_no_request", false);
    }

    public static int getIndexCategoriesLevels() {
        return Settings.getInt("CONFIG_index_categories_levels", 1);
    }

    public static boolean isPsnCommentsAllowInvalid() {
        return Settings.getBoolean("CONFIG_psn_comments_allow_invalid", true);
    }

    public static boolean isShowAttendeeRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true);
    }

    public static boolean isAboutDisplayRateThisApp() {
        return Settings.getBoolean("CONFIG_about_display_rate_this_app", true);
    }

    public static boolean isConflictFavoriteCheckEnable() {
        return Settings.getBoolean("CONFIG_conflict_favorite_check_enable", false);
    }

    public static boolean isEventRegistrationPopupEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_enabled", true);
    }

    public static boolean isIndexCategoryCountChildrenDistinct() {
        return Settings.getBoolean("CONFIG_index_category_count_children_distinct", true);
    }

    public static int getPsnMessageCollectionColumnsCount() {
        // Two columns by default in portrait. getPsnMessageCollectionColumnsCountLandscape reads
        // its own key with a default of 3, so setting one orientation does not change the other.
        return Settings.getInt("CONFIG_psn_message_collection_columns_count", 2);
    }

    public static boolean isShowCategoryRowAllThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_all_thumbnail", false);
    }

    public static boolean isAboutDisplaySendFeedback() {
        return Settings.getBoolean("CONFIG_about_display_send_feedback", true);
    }

    public static boolean isConflictRegistrationCheckRequiredOnly() {
        return Settings.getBoolean("CONFIG_conflict_registration_check_required_only", true);
    }

    public static boolean isEventRegistrationPopupNegativeEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_negative_enabled", true);
    }

    public static boolean isIndexCategoryShowAllInParent() {
        return Settings.getBoolean("CONFIG_index_category_show_all_in_parent", false);
    }

    public static int getPsnMessageCollectionColumnsCountLandscape() {
        return Settings.getInt("CONFIG_psn_message_collection_columns_count_landscape", 3);
    }

    public static boolean isShowCategoryRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_thumbnail", true);
    }

    public static boolean isAboutDisplayTellAFriend() {
        return Settings.getBoolean("CONFIG_about_display_tell_a_friend", true);
    }

    public static boolean isConflictRegistrationConflictCheckEnable() {
        return Settings.getBoolean("CONFIG_conflict_registration_conflict_check_enable", false);
    }

    public static boolean isEventRegistrationPopupPositiveEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_positive_enabled", true);
    }

    public static boolean isIndexScheduleSectionFallthroughToVenue() {
        return Settings.getBoolean("CONFIG_index_schedule_section_fallthrough_to_venue", false);
    }

    public static boolean isPsnShowAnonymousMessages() {
        return Settings.getBoolean("CONFIG_psn_show_anonymous_messages", false);
    }

    // Per-type setting, falling back to the index row thumbnail setting
    public static boolean isShowRowThumbnail(String type) {
        // The key is built from type, and isShowIndexRowThumbnail, which defaults to true, is
        // evaluated on every call as the default. "meeting" reads
        // CONFIG_show_meeting_row_thumbnail, but isShowMeetingRowThumbnail reads that key with
        // false, so the two disagree while the key is unset. For "event", "venue", "attendee" and
        // "category", both paths default to true.
        return Settings.getBoolean("CONFIG_show_" + type + "_row_thumbnail", isShowIndexRowThumbnail());
    }

    public static String getAboutSections(String defaultValue) {
        // The caller supplies the default text. The accessor only switches to a stored value, and
        // callers passing different defaults see different results for an unset key.
        return Settings.getStringWithDefault("CONFIG_about_sections", defaultValue);
    }

    public static JSONArray getCreateAccountFields() {
        return Settings.getJsonArray("CONFIG_create_account_fields");
    }

    public static boolean isEventRegistrationPopupTitleEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_title_enabled", true);
    }

    public static boolean isIndexShowEventCount() {
        return Settings.getBoolean("CONFIG_index_show_event_count", true);
    }

    public static boolean isQuickplayDetailsHeaderEnable() {
        return Settings.getBoolean("CONFIG_quickplay_details_header_enable", true);
    }

    public static boolean isShowDetailsHeaderSubtitle() {
        return Settings.getBoolean("CONFIG_show_details_header_subtitle", true);
    }

    public static boolean isAboutSectionsShowLeftImage() {
        return Settings.getBoolean("CONFIG_about_sections_show_left_image", true);
    }

    public static int getDatabaseCheckMinDelaySeconds() {
        // The default of 900 seconds is 15 × 60, a quarter of an hour.
        return Settings.getInt("CONFIG_database_check_min_delay_seconds", 900);
    }

    public static String[] getExcludedIndexDisplayTypesNonLoggedIn() {
        return Settings.getSplitStringArray("CONFIG_excluded_index_display_types_non_logged_in", ",");
    }

    public static int getIndoorFootfallTrackSyncDelay() {
        return Settings.getInt("CONFIG_indoor_footfall_track_sync_delay", 300);
    }

    public static boolean isRandomizeAdBannerStartingPosition() {
        return Settings.getBoolean("CONFIG_randomize_ad_banner_starting_position", true);
    }

    public static boolean isShowDetailsSubtitleCategories() {
        return Settings.getBoolean("CONFIG_show_details_subtitle_categories", true);
    }

    public static boolean isAccessRestrictionUserRolesEnabled() {
        return Settings.getBoolean("CONFIG_access_restriction_user_roles_enabled", false);
    }

    public static int getDbDownloadPromptInterval() {
        return Settings.getInt("CONFIG_db_download_prompt_interval", 30);
    }

    public static boolean isFavNotesIndexUseDefaultHeader() {
        return Settings.getBoolean("CONFIG_fav_notes_index_use_default_header", false);
    }

    public static String getIndoorFootfallTrackUrl() {
        return Settings.getStringWithDefault("CONFIG_indoor_footfall_track_url", "https://util.footfall.example/indoor/track");
    }

    public static int getRatingPromptAttempts() {
        return Settings.getInt("CONFIG_rating_prompt_attempts", 3);
    }

    public static boolean isShowEventRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_event_row_thumbnail", true);
    }

    public static boolean isActionbarShowVenueListText() {
        return Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", false);
    }

    public static String getDefaultTimezone() {
        return Settings.getString("CONFIG_default_timezone");
    }

    public static JSONArray getFavTabs() {
        // The default JSON text has three tabs, Schedule, Speaker and Venue, each also carrying
        // "style": "fav". Unlike the getNoteTabs default, it has no Attendee tab.
        return Settings.getJsonArrayWithDefault("CONFIG_fav_tabs",
                "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, {\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, {\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]");
    }

    public static boolean isIndoorFootfallTrackingEnabled() {
        return Settings.getBoolean("CONFIG_indoor_footfall_tracking_enabled", false);
    }

    public static String[] getRegistrationAlertValues() {
        // Reads through getStringArray with a new empty String[0] as default, the same as
        // getRegistrationRestrictionValues. The comma-split accessors use getSplitStringArray
        // instead.
        return Settings.getStringArray("CONFIG_registration_alert_values", new String[0]);
    }

    public static boolean isIndexDetailsShowEventRowThumbnail() {
        // This is a two-level fallback. An unset key takes isShowEventRowThumbnail, which reads
        // CONFIG_show_event_row_thumbnail and defaults to true. With neither key set the result is
        // true, and storing only the event key as false turns this off too.
        return Settings.getBoolean("CONFIG_index_details_show_event_row_thumbnail", isShowEventRowThumbnail());
    }

    public static boolean isActionbarShowVenueMapText() {
        return Settings.getBoolean("CONFIG_actionbar_show_venue_map_text", false);
    }

    public static int getDescriptionShowMoreMaxLines() {
        return Settings.getInt("CONFIG_description_show_more_max_lines", 4);
    }

    public static int getFavoriteDegreeMax() {
        return Settings.getInt("CONFIG_favorite_degree_max", 2);
    }

    public static boolean isInterstitialSkipButtonEnabled() {
        return Settings.getBoolean("CONFIG_interstitial_skip_button_enabled", true);
    }

    public static String getRegistrationCutoffTitle() {
        // Shares its key with getRegistrationCutoffTitleOrDefault. This one falls back to
        // R.string.registration_cutoff_title and the other to the caller's text, so they match
        // only when the key is stored.
        return Settings.getStringResource("CONFIG_registration_cutoff_title", R.string.registration_cutoff_title);
    }

    public static boolean isShowIndexRowSubtitle() {
        return Settings.getBoolean("CONFIG_show_index_row_subtitle", true);
    }

    public static boolean isActionsEnableLeaderboard() {
        return Settings.getBoolean("CONFIG_actions_enable_leaderboard", true);
    }

    public static boolean isDetailFeedbackShowAtTimeStart() {
        return Settings.getBoolean("CONFIG_detail_feedback_show_at_time_start", false);
    }

    public static boolean isFavoriteDegreeShowPopup() {
        return Settings.getBoolean("CONFIG_favorite_degree_show_popup", true);
    }

    public static boolean isIntroEnableBottomBarNegativeButton() {
        return Settings.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", false);
    }

    public static String getRegistrationCutoffTitleOrDefault(String defaultValue) {
        return Settings.getStringWithDefault("CONFIG_registration_cutoff_title", defaultValue);
    }

    public static boolean isShowIndexRowSubtitle2() {
        // The second subtitle defaults to off while the first, from isShowIndexRowSubtitle,
        // defaults to on. They are separate keys.
        return Settings.getBoolean("CONFIG_show_index_row_subtitle2", false);
    }

    public static boolean isActionsEnableRules() {
        return Settings.getBoolean("CONFIG_actions_enable_rules", true);
    }

    public static boolean isDetailsEnableBlurredBg() {
        return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    public static boolean isFavoriteIconNameWithRank() {
        return Settings.getBoolean("CONFIG_favorite_icon_name_with_rank", false);
    }

    public static boolean isIntroEnableSkipAll() {
        return Settings.getBoolean("CONFIG_intro_enable_skip_all", false);
    }

    public static String[] getRegistrationRestrictionValues() {
        return Settings.getStringArray("CONFIG_registration_restriction_values", new String[0]);
    }

    public static boolean isShowIndexRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_index_row_thumbnail", true);
    }

    public static boolean isActionsEnabled() {
        return Settings.getBoolean("CONFIG_actions_enabled", true);
    }

    public static boolean isDetailsHeaderPictureZoomIcEnable() {
        return Settings.getBoolean("CONFIG_details_header_picture_zoom_ic_enable", false);
    }

    public static String getFavoriteSyncEmailSupport() {
        return Settings.getString("CONFIG_favorite_sync_email_support");
    }

    public static boolean isFavoriteSyncEnableExternalSync() {
        return Settings.getBoolean("CONFIG_favorite_sync_enable_external_sync", true);
    }

    public static boolean isSatelliteMapView() {
        return Settings.getBoolean("CONFIG_satellite_map_view", false);
    }

    public static boolean isShowMapVenueList() {
        return Settings.getBoolean("CONFIG_show_map_venue_list", true);
    }

    public static boolean isActionsForceLeaderboardEnabled() {
        return Settings.getBoolean("CONFIG_actions_force_leaderboard_enabled", false);
    }

    public static boolean isDetailsTransparentActionBarEnabled() {
        // Falls back to isDetailsEnableBlurredBg. Enabling blurred backgrounds therefore also
        // makes the action bar transparent unless this key is stored as false; with neither key
        // set, both return false.
        return Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", isDetailsEnableBlurredBg());
    }

    public static boolean isFavoriteSyncFavoritableValidationDialog() {
        return Settings.getBoolean("CONFIG_favorite_sync_favoritable_validation_dialog", false);
    }

    // Read from the app's boolean resource, not from a config key
    public static boolean isLargeScreen() {
        // Reads R.bool.is_large_screen through Controller.getAppContext() and never consults
        // Settings. Android chooses the resource value by the device's configuration qualifiers,
        // so no stored key can change it.
        return Controller.getAppContext().getResources().getBoolean(R.bool.is_large_screen);
    }

    public static String getScheduleCalendarFullFormat() {
        // EEEE is the full day name and MMMM the full month name. dd pads the day to two digits,
        // whereas the d in getFavoritesEventsDayHeader does not pad.
        return Settings.getStringWithDefault("CONFIG_schedule_calendar_full_format", "EEEE, MMMM dd");
    }

    public static boolean isShowMeetingRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_meeting_row_thumbnail", false);
    }

    public static boolean isActionsHeaderShowRank() {
        // Falls back to isActionsEnableLeaderboard, which defaults to true. The rank therefore
        // shows whenever the leaderboard is on and this key is unset.
        return Settings.getBoolean("CONFIG_actions_header_show_rank", isActionsEnableLeaderboard());
    }

    // Device time is shown if explicitly enabled or if local time display is not disabled
    public static boolean isShowDeviceTime() {
        // Truth table: with both keys unset this is false || !true, which gives false. Storing
        // show_device_time as true returns true without reading the second key. Storing
        // disable_local_time_display as false also returns true.
        return Settings.getBoolean("CONFIG_show_device_time", false)
                || !Settings.getBoolean("CONFIG_disable_local_time_display", true);
    }

    public static String getFavoriteSyncForgotPassword() {
        return Settings.getString("CONFIG_favorite_sync_forgot_password");
    }

    public static int getListShowMoreThreshold() {
        // Defaults to 3. getMaxListRows reads a separate key that defaults to 10, so the two list
        // limits are not tied together.
        return Settings.getInt("CONFIG_list_show_more_threshold", 3);
    }

    public static String getScheduleCalendarStyle() {
        return Settings.getStringWithDefault("CONFIG_schedule_calendar_style", "short");
    }

    public static boolean isShowMyProfileLogoutButton() {
        return Settings.getBoolean("CONFIG_show_my_profile_logout_button", false);
    }

    public static boolean isActionsHeaderShowScore() {
        return Settings.getBoolean("CONFIG_actions_header_show_score", true);
    }

    public static boolean isDisableNotesStarRating() {
        return Settings.getBoolean("CONFIG_disable_notes_star_rating", true);
    }

    public static String getFavoriteSyncNewAccount() {
        return Settings.getString("CONFIG_favorite_sync_new_account");
    }

    public static Class<?> getLoaderClassname() {
        return Util.getClassFromSettings("CONFIG_loader_classname", Loader.class);
    }

    public static boolean isScheduleCategoryFilterAnd() {
        return Settings.getBoolean("CONFIG_schedule_category_filter_and", false);
    }

    public static boolean isShowPasswordInputText() {
        return Settings.getBoolean("CONFIG_show_password_input_text", false);
    }

    public static boolean isActionsShowPointsOnDetail() {
        return Settings.getBoolean("CONFIG_actions_show_points_on_detail", true);
    }

    public static String getDiscoverTilePattern() {
        // The default is the text "3,1,1,2", four comma-separated numbers returned as one string.
        // Splitting and parsing are left to the caller.
        return Settings.getStringWithDefault("CONFIG_discover_tile_pattern", "3,1,1,2");
    }

    public static boolean isFavoriteSyncOnClick() {
        return Settings.getBoolean("CONFIG_favorite_sync_on_click", true);
    }

    public static boolean isLockActionLinkPortrait() {
        return Settings.getBoolean("CONFIG_lock_action_link_portrait", false);
    }

    public static boolean isScheduleEnableNameIndexSections() {
        return Settings.getBoolean("CONFIG_schedule_enable_name_index_sections", false);
    }

    public static boolean isShowPendingFeedbackFavoriteIcon() {
        return Settings.getBoolean("CONFIG_show_pending_feedback_favorite_icon", true);
    }

    public static boolean isActionsShowScanButtonInBottomBar() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", true);
    }

    public static boolean isDocumentShowNoDoc() {
        return Settings.getBoolean("CONFIG_document_show_no_doc", false);
    }

    public static boolean isFavoriteViewSyncOnload() {
        return Settings.getBoolean("CONFIG_favorite_view_sync_onload", true);
    }

    public static boolean isLockDeviceOrientation() {
        return Settings.getBoolean("CONFIG_lock_device_orientation", false);
    }

    public static boolean isScheduleShowFilterIcon() {
        return Settings.getBoolean("CONFIG_schedule_show_filter_icon", true);
    }

    public static boolean isShowSideMenuPidIcon() {
        return Settings.getBoolean("CONFIG_show_side_menu_pid_icon", true);
    }

    public static boolean isActionsShowScanButtonOnDetail() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_detail", true);
    }

    public static String getDownloadAppUrl() {
        // The resource string is fetched on every call, even when the key is set, because Java
        // evaluates the default argument before calling Settings. Controller.getAppContext() must
        // therefore return a context here.
        return Settings.getStringWithDefault("CONFIG_download_app_url", Controller.getAppContext().getResources().getString(R.string.download_app_url));
    }

    public static String getFavoritesAttendeesDeepLink() {
        return Settings.getStringWithDefault("CONFIG_favorites_attendees_deep_link", "");
    }

    public static int getLoginPromptAttempts() {
        // Defaults to 0 attempts, unlike the 3 of getRatingPromptAttempts. Each is a separate key.
        return Settings.getInt("CONFIG_login_prompt_attempts", 0);
    }

    public static int getScheduleHourDayStart() {
        // The fallback is R.integer.schedule_hour_day_start, read eagerly on every call in the
        // same way getDownloadAppUrl reads its string resource.
        return Settings.getInt("CONFIG_schedule_hour_day_start", Controller.getAppContext().getResources().getInteger(R.integer.schedule_hour_day_start));
    }

    public static boolean isShowSideMenuSearch() {
        return Settings.getBoolean("CONFIG_show_side_menu_search", false);
    }

    public static boolean isActionsShowScanButtonOnMain() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", true);
    }

    public static boolean isEdittextUseCustomFont() {
        return Settings.getBoolean("CONFIG_edittext_use_custom_font", true);
    }

    public static String getFavoritesEventsDayHeader() {
        return Settings.getStringWithDefault("CONFIG_favorites_events_day_header", "EE MMMM d");
    }

    public static boolean isLoginScannerScanPassword() {
        return Settings.getBoolean("CONFIG_login_scanner_scan_password", false);
    }

    public static boolean isScheduleSelectClosestDay() {
        return Settings.getBoolean("CONFIG_schedule_select_closest_day", true);
    }

    public static boolean isShowSponsorsUpfront() {
        return Settings.getBoolean("CONFIG_show_sponsors_upfront", false);
    }

    public static int getAddCalenderNbEventsShowProgress() {
        return Settings.getInt("CONFIG_add_calender_nb_events_show_progress", 2);
    }

    @Deprecated
    public static boolean isEnableAttendeeSearch() {
        return Settings.getBoolean("CONFIG_enable_attendee_search", true);
    }

    public static boolean isFavoritesIndexShowAutoHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_auto_header", false);
    }

    public static boolean isMapBottomBarForceUppercase() {
        return Settings.getBoolean("CONFIG_map_bottom_bar_force_uppercase", true);
    }

    public static boolean isScheduleShowAll() {
        return Settings.getBoolean("CONFIG_schedule_show_all", false);
    }

    /**
     * The only accessor returning a boxed Boolean. The value from Settings is autoboxed and
     * callers unbox it when they test it.
     */
    public static Boolean isSettingsShowTermsConditions() {
        return Settings.getBoolean("CONFIG_settings_show_terms_conditions", false);
    }

    public static boolean isAddFavoriteToFeedback() {
        return Settings.getBoolean("CONFIG_add_favorite_to_feedback", false);
    }

    public static boolean isEnableCategoryColorInSchedule() {
        return Settings.getBoolean("CONFIG_enable_category_color_in_schedule", false);
    }

    public static boolean isFavoritesIndexShowScrollAlphaIndex() {
        return Settings.getBoolean("CONFIG_favorites_index_show_scroll_alpha_index", true);
    }

    public static boolean isMapCenterLocation() {
        return Settings.getBoolean("CONFIG_map_center_location", true);
    }

    public static String getScheduleSortOrder(String defaultValue) {
        return Settings.getStringWithDefault("CONFIG_schedule_sort_order", defaultValue);
    }

    public static boolean isVenueDetailsShowEventRowThumbnail() {
        // Same two-level fallback as isIndexDetailsShowEventRowThumbnail, but for venue details:
        // an unset key takes isShowEventRowThumbnail, which defaults to true.
        return Settings.getBoolean("CONFIG_venue_details_show_event_row_thumbnail", isShowEventRowThumbnail());
    }

    public static String getAddTagsSearchLimit() {
        return Settings.getStringWithDefault("CONFIG_add_tags_search_limit", "30");
    }

    public static boolean isEnableCategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_category_list_headers", true);
    }

    public static boolean isFavoritesIndexShowTierHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_tier_header", true);
    }

    public static boolean isMapEnableBoundingBox() {
        return Settings.getBoolean("CONFIG_map_enable_bounding_box", false);
    }

    public static boolean isScrollCalendarShowAllDaysWithPermission() {
        return Settings.getBoolean("CONFIG_scroll_calendar_show_all_days_with_permission", true);
    }

    public static boolean isShowVenueRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", true);
    }

    public static boolean isAdvertisingPageMatchesEnabled() {
        return Settings.getBoolean("CONFIG_advertising_page_matches_enabled", false);
    }

    public static boolean isEnableDetailsHeaderCategoryColor() {
        return Settings.getBoolean("CONFIG_enable_details_header_category_color", false);
    }

    public static boolean isFavoritesShowChildEvents() {
        return Settings.getBoolean("CONFIG_favorites_show_child_events", true);
    }

    public static boolean isMapFilterCategories() {
        return Settings.getBoolean("CONFIG_map_filter_categories", true);
    }

    /**
     * Defines the number of seconds by which autocomplete search term queries are staggered before being fired.
     *
     * @return float in seconds, with a default of 1.0
     */
    public static float getSearchAutomaticExecutionDelay() {
        return Settings.getFloat("CONFIG_search_automatic_execution_delay", 1.0f);
    }

    public static boolean isSignupOpenExternal() {
        return Settings.getBoolean("CONFIG_signup_open_external", true);
    }

    public static boolean isAllowInvalidAttendees() {
        return Settings.getBoolean("CONFIG_allow_invalid_attendees", true);
    }

    public static boolean isEnableDetailsSubeventHighlightFavorited() {
        return Settings.getBoolean("CONFIG_enable_details_subevent_highlight_favorited", false);
    }

    public static boolean isSyncToWebButtonItemHideLoggedOut() {
        return Settings.getBoolean("CONFIG_sync_to_web_button_item_hide_logged_out", false);
    }

    public static boolean isMapFilterFavorites() {
        return Settings.getBoolean("CONFIG_map_filter_favorites", true);
    }

    public static boolean isSearchFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_search_filter_show_whatson", false);
    }

    public static String getSponsorsCategoryName() {
        // Defaults to the text "Sponsors". A stored name replaces it as given, with no trimming or
        // case change here.
        return Settings.getStringWithDefault("CONFIG_sponsors_category_name", "Sponsors");
    }

    /**
     * Whether the app is a guide of several events (multi-event) rather than the app of one event.
     * (Used by the start, MultiEventMode and the drawer's event guide row.)
     */
    public static boolean isMultiEventApp() {
        // The fallback comes from R.bool.multi_event_app rather than a code literal, so the
        // default can differ between resource sets.
        return Settings.getBooleanResource("CONFIG_multi_event_app", R.bool.multi_event_app);
    }

    /**
     * The app's main activity, which the loader opens once the event is ready.
     * (Used by the start.)
     */
    public static Class<?> getMainActivityClass() {
        // Util.getClassFromSettings is given DualPanelActivity.class as fallback, so callers
        // always receive a Class object to start rather than a class name.
        return Util.getClassFromSettings("CONFIG_main_activity_class", DualPanelActivity.class);
    }

    // The accessors below serve the model and services (names chosen from
    // what the callers do; the keys follow the CONFIG_ pattern).

    /** Whether ":00" is trimmed from formatted event times (e.g. "9:00" shows as "9"). */
    public static boolean isTrimZeroMinutes() {
        return Settings.getBoolean("CONFIG_trim_zero_minutes", false);
    }

    /** Whether the event projection carries the events' video and music links. */
    public static boolean isEventMediaLinksEnabled() {
        return Settings.getBoolean("CONFIG_event_media_links_enabled", false);
    }

    /** Comma-separated details display types of the event types shown on an event. */
    public static String getEventTypeDetailsDisplayTypes() {
        return Settings.getStringWithDefault("CONFIG_event_type_details_display_types", "");
    }

    /** Comma-separated entity names of the event types shown on an event (used when no display type is set). */
    public static String getEventTypeEntityNames() {
        return Settings.getStringWithDefault("CONFIG_event_type_entity_names", "");
    }

    /** Whether an event without speakers still opens itself (otherwise its event type's index). */
    public static boolean isEventOpenWithoutSpeakers() {
        // Defaults to true, unlike most of the switches that follow, which default to false.
        return Settings.getBoolean("CONFIG_event_open_without_speakers", true);
    }

    /** Whether the app runs as a public (multi-screen) display of the social wall. */
    public static boolean isMultiScreen() {
        return Settings.getBoolean("CONFIG_multi_screen", false);
    }

    /** Whether attendees can connect with each other from an attendee's details. */
    public static boolean isAttendeeConnectionsEnabled() {
        return Settings.getBoolean("CONFIG_attendee_connections_enabled", false);
    }

    /** Whether a muted device is turned up when a video starts. */
    public static boolean isRaiseMutedVideoVolume() {
        return Settings.getBoolean("CONFIG_raise_muted_video_volume", false);
    }

    // The accessors below serve the fragments and adapters calling them
    // (names as called; the keys follow the CONFIG_ pattern).

    /** Whether the event list's category header shows the parent category as its subtitle. */
    public static boolean eventCategoryHeaderShowsParent() {
        return Settings.getBoolean("CONFIG_event_category_header_shows_parent", false);
    }

    /** Whether the event list shows section headers; the caller passes the default. */
    public static boolean eventListShowHeaders(boolean defaultValue) {
        // The caller supplies the default, as in eventListSectionByName. The two keys are
        // separate, so headers and sectioning by name can be set apart.
        return Settings.getBoolean("CONFIG_event_list_show_headers", defaultValue);
    }

    /** Whether the event list is sectioned by name; the caller passes the default. */
    public static boolean eventListSectionByName(boolean defaultValue) {
        return Settings.getBoolean("CONFIG_event_list_section_by_name", defaultValue);
    }

    /** Whether map markers stay on the map (refreshed on every camera stop, never removed first). */
    public static boolean isPersistentMapMarkers() {
        return Settings.getBoolean("CONFIG_persistent_map_markers", false);
    }

    /** The number of rows a limited list shows before its "show more" row. */
    public static int getMaxListRows() {
        return Settings.getInt("CONFIG_max_list_rows", 10);
    }

    /** How many bot token refreshes a bot request may try before giving up (until the refresh interval passes; added for the bot). */
    public static int botTokenRetryLimit() {
        // Defaults to 3, the same number as getApiMaxAttempts, but it is a separate key, so
        // changing one limit leaves the other as it was.
        return Settings.getInt("CONFIG_bot_token_retry_limit", 3);
    }

    /** Whether the settings screen shows the button that resets the attendee and restarts the app. */
    public static boolean showResetButton() {
        // Defaults to false, so the reset button stays hidden unless the key is stored as true.
        return Settings.getBoolean("CONFIG_show_reset_button", false);
    }
}
