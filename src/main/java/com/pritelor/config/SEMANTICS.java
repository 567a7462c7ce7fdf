/*
 * Supplies the app's user-facing wording. Each public static method returns a value read from
 * com.selbero.azimov.Settings under a string key, and most of those keys start with SEMANTICS_.
 * The reads come in three forms: getStringResource with an integer id from R.string,
 * getStringWithDefault with a literal or caller-supplied string, and getString with the key alone.
 * gameIntroInstructions is the exception and reads a JSONObject through getJsonObject. The class
 * has no fields and keeps nothing between calls, so the methods can be called in any order. A few
 * build their key from their arguments or pass the text read through String.format or
 * String.replace before returning it.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

import org.json.JSONObject;

// Semantics
public class SEMANTICS {

    public static String closeAppMessage() {
        // This key and the ones in the next two methods share the close_app stem and end in
        // _message, _negative and _positive. Nothing ties them together in code, so renaming the
        // stem means editing all three string literals by hand.
        return Settings.getStringResource("SEMANITICS_close_app_message", R.string.k);
    }

    public static String closeAppNegative() {
        return Settings.getStringResource("SEMANITICS_close_app_negative", R.string.l);
    }

    public static String closeAppPositive() {
        return Settings.getStringResource("SEMANITICS_close_app_positive", R.string.m);
    }

    public static String dialogNetworkDownloadTitle() {
        // Like most methods here, this one takes no argument, so its key is fixed at compile time.
        // Only what Settings returns for that key can differ between calls.
        return Settings.getStringResource("SEMANITICS_dialog_network_download_title", R.string.n);
    }

    public static String sectionAddTagButton() {
        return Settings.getStringResource("SEMANITICS_section_add_tag_button", R.string.G8);
    }

    public static String sectionAddTagDescription() {
        // The add-tag button text and its description use separate keys and separate ids, so one
        // can be reworded in configuration without touching the other.
        return Settings.getStringResource("SEMANITICS_section_add_tag_description", R.string.H8);
    }

    public static String sectionEditTags() {
        // From here on, most keys are the SEMANTICS_ prefix followed by the method name in snake
        // case; here that gives SEMANTICS_section_edit_tags. The mapping is written out by hand in
        // every method rather than computed, so renaming a method does not change the key it
        // reads.
        return Settings.getStringResource("SEMANTICS_section_edit_tags", R.string.J8);
    }

    public static String tagSelectionSearchPlaceholderText() {
        return Settings.getStringResource("SEMANTICS_tag_selection_search_placeholder_text", R.string.y5);
    }

    public static String titleListFavoritesAttendee() {
        return Settings.getStringResource("SEMANTICS_title_list_favorites_attendee", R.string.ya);
    }

    public static String titleListFeedback() {
        return Settings.getStringResource("SEMANTICS_title_list_feedback", R.string.za);
    }

    public static String favorited() {
        // This method and favoritedRank below read different keys. This one returns its text as
        // read, while the ranked form runs its text through String.format.
        return Settings.getStringResource("SEMANTICS_favorited", R.string.u4);
    }

    public static String favoritedRank(Integer rank) {
        // The text read for SEMANTICS_favorited_rank is used as a java.util.Formatter pattern with
        // rank as its only argument: with a pattern like "Rank %d" and rank 3, the result is "Rank
        // 3". A pattern with no specifier ignores rank. A stray percent sign or a specifier that
        // cannot take an Integer makes String.format throw. A null rank prints as the text null.
        return String.format(Settings.getStringResource("SEMANTICS_favorited_rank", R.string.v4), rank);
    }

    public static String registered() {
        // registered, registrationPending, register, cancelRegistration and notRegistered each
        // read their own key with their own id. A status label and the action with a similar name
        // can therefore be worded differently.
        return Settings.getStringResource("SEMANTICS_registered", R.string.b4);
    }

    public static String registrationPending() {
        return Settings.getStringResource("SEMANTICS_registration_pending", R.string.a4);
    }

    public static String register() {
        return Settings.getStringResource("SEMANTICS_register", R.string.B8);
    }

    public static String cancelRegistration() {
        return Settings.getStringResource("SEMANTICS_cancel_registration", R.string.y8);
    }

    public static String notRegistered() {
        return Settings.getStringResource("SEMANTICS_not_registered", R.string.Y6);
    }

    // Settings - Analytics
    public static String settingsAnalyticsSectionTitle() {
        return Settings.getStringResource("SEMANTICS_settings_analytics_section_title", R.string.p9);
    }

    public static String settingsAnalyticsOptinTitle() {
        return Settings.getStringResource("SEMANTICS_settings_analytics_optin_title", R.string.o9);
    }

    public static String settingsAnalyticsUserTrackingOptinTitle() {
        return Settings.getStringResource("SEMANTICS_settings_analytics_user_tracking_optin_title", R.string.q9);
    }

    public static String settingsAttendeeOptin() {
        // The attendee, direct-message and email opt-in settings each come as three methods whose
        // keys end in _optin, _optin_subtitle and _optout, each with its own id. Adding another
        // channel in the same style means adding all three.
        return Settings.getStringResource("SEMANTICS_settings_attendee_optin", R.string.r9);
    }

    public static String settingsAttendeeOptinSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_attendee_optin_subtitle", R.string.s9);
    }

    public static String settingsAttendeeOptout() {
        return Settings.getStringResource("SEMANTICS_settings_attendee_optout", R.string.t9);
    }

    // Settings - Attendee
    public static String settingsAttendeeSectionTitle() {
        return Settings.getStringResource("SEMANTICS_settings_attendee_section_title", R.string.v9);
    }

    public static String settingsAttendeeSectionSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_attendee_section_subtitle", R.string.u9);
    }

    // Settings - Beacons
    public static String settingsBeacons() {
        return Settings.getStringResource("SEMANTICS_settings_beacons", R.string.w9);
    }

    public static String settingsBeaconsSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_beacons_subtitle", R.string.x9);
    }

    // Settings - Direct Message
    public static String settingsDirectMessageOptin() {
        return Settings.getStringResource("SEMANTICS_settings_direct_message_optin", R.string.y9);
    }

    public static String settingsDirectMessageOptinSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_direct_message_optin_subtitle", R.string.z9);
    }

    public static String settingsDirectMessageOptout() {
        return Settings.getStringResource("SEMANTICS_settings_direct_message_optout", R.string.A9);
    }

    // Settings - Email
    public static String settingsEmailOptin() {
        return Settings.getStringResource("SEMANTICS_settings_email_optin", R.string.B9);
    }

    public static String settingsEmailOptinSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_email_optin_subtitle", R.string.C9);
    }

    public static String settingsEmailOptout() {
        return Settings.getStringResource("SEMANTICS_settings_email_optout", R.string.D9);
    }

    // Settings - Hybrid Participation
    public static String settingsHybridAtHomeText() {
        return Settings.getStringResource("SEMANTICS_settings_hybrid_at_home_text", R.string.F9);
    }

    public static String settingsHybridInPersonText() {
        return Settings.getStringResource("SEMANTICS_settings_hybrid_in_person_text", R.string.G9);
    }

    public static String settingsHybridSectionTitle() {
        return Settings.getStringResource("SEMANTICS_settings_hybrid_section_title", R.string.E9);
    }

    // Settings - Notifications
    public static String settingsNotificationSectionTitle() {
        return Settings.getStringResource("SEMANTICS_settings_notification_section_title", R.string.J9);
    }

    public static String settingsNotificationSectionSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_notification_section_subtitle", R.string.I9);
    }

    public static String settingsPushLocation() {
        return Settings.getStringResource("SEMANTICS_settings_push_location", R.string.K9);
    }

    public static String settingsPushLocationSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_push_location_subtitle", R.string.L9);
    }

    public static String settingsPushOptin() {
        // Push opt-in and push location come as a title plus a _subtitle key. Unlike the attendee,
        // direct-message and email groups above, they have no separate opt-out method here.
        return Settings.getStringResource("SEMANTICS_settings_push_optin", R.string.M9);
    }

    public static String settingsPushOptinSubtitle() {
        return Settings.getStringResource("SEMANTICS_settings_push_optin_subtitle", R.string.N9);
    }

    // Settings - Terms & Conditions
    public static String settingsTermsConditionsText() {
        return Settings.getStringResource("SEMANTICS_settings_terms_conditions_text", R.string.O9);
    }

    // Favorites
    public static String favoritesTbaSection() {
        return Settings.getStringResource("SEMANTICS_favorites_tba_section", R.string.ja);
    }

    public static String favoritesEmptyTitle() {
        return Settings.getStringResource("SEMANTICS_favorites_empty_title", R.string.P6);
    }

    public static String favoritesEmptySubtitle() {
        return Settings.getStringResource("SEMANTICS_favorites_empty_subtitle", R.string.O6);
    }

    // Favorites - Login
    public static String favoritesLoginTitle() {
        return Settings.getStringResource("SEMANTICS_favorites_login_title", R.string.y4);
    }

    public static String favoritesLoginSubtitle() {
        return Settings.getStringResource("SEMANTICS_favorites_login_subtitle", R.string.x4);
    }

    // Feedbacks
    public static String feedbacksTabPending() {
        return Settings.getStringResource("SEMANTICS_feedbacks_tab_pending", R.string.P4);
    }

    public static String feedbacksTabCompleted() {
        return Settings.getStringResource("SEMANTICS_feedbacks_tab_completed", R.string.O4);
    }

    // Filters
    public static String filterScreenFilter() {
        return Settings.getStringResource("SEMANTICS_filter_screen_filter", R.string.Q4);
    }

    public static String filterScreenCategories() {
        return Settings.getStringResource("SEMANTICS_filter_screen_categories", R.string.T4);
    }

    // Notes
    public static String notesEmptyTitle() {
        return Settings.getStringResource("SEMANTICS_notes_empty_title", R.string.R6);
    }

    public static String notesEmptySubtitle() {
        return Settings.getStringResource("SEMANTICS_notes_empty_subtitle", R.string.Q6);
    }

    // Notes - Edit
    public static String notesEditPlaceholderText() {
        return Settings.getStringResource("SEMANTICS_notes_edit_placeholder_text", R.string.p3);
    }

    public static String notesEditExportButtonTitle() {
        // The edit screen's export button and the notes footer's export button read different keys
        // and different ids, so the two can be configured independently.
        return Settings.getStringResource("SEMANTICS_notes_edit_export_button_title", R.string.m4);
    }

    public static String notesFooterExportButton() {
        return Settings.getStringResource("SEMANTICS_notes_footer_export_button", R.string.g4);
    }

    // Actions
    public static String actionLinksDisabledMessage() {
        return Settings.getStringResource("SEMANTICS_action_links_disabled_message", R.string.i0);
    }

    public static String actionLinksDisabledTitle() {
        // Not the same key as getRestrictedTitle near the end of the class, which reads
        // SEMANTICS_restricted_title with a literal second argument. Changing the configuration of
        // one leaves the other as it was.
        return Settings.getStringResource("SEMANTICS_action_links_disabled_title", R.string.j0);
    }

    public static String actionNoPermissionMessage() {
        return Settings.getStringResource("SEMANTICS_action_no_permission_message", R.string.k0);
    }

    public static String actionsScanMethodPromptQrTitle() {
        // The scan-method prompt is spread over three keys, one for the QR choice and two for
        // manual entry. loginScannerManual further down reads yet another key with its own id, so
        // changing these does not change that one.
        return Settings.getStringResource("SEMANTICS_actions_scan_method_prompt_qr_title", R.string.k5);
    }

    public static String actionsScanMethodPromptManualMessage() {
        return Settings.getStringResource("SEMANTICS_actions_scan_method_prompt_manual_message", R.string.g5);
    }

    public static String actionsScanMethodPromptManualHint() {
        return Settings.getStringResource("SEMANTICS_actions_scan_method_prompt_manual_hint", R.string.e5);
    }

    public static String actionsRules() {
        // Unlike its neighbours, this reads with getString and supplies neither an id nor a
        // literal. Whatever Settings returns for SEMANTICS_actions_rules is handed to the caller
        // unchanged.
        return Settings.getString("SEMANTICS_actions_rules");
    }

    public static String actionsGameHeaderScoreHeading() {
        return Settings.getStringResource("SEMANTICS_actions_game_header_score_heading", R.string.m5);
    }

    // Game
    public static String gameActionScannerOfflineAlertMessage() {
        return Settings.getStringResource("SEMANTICS_game_action_scanner_offline_alert_message", R.string.h5);
    }

    // Game - Add
    public static String gameAddScanMessage() {
        return Settings.getStringResource("SEMANTICS_game_add_scan_message", R.string.i5);
    }

    public static String favoriteConflictAlertMessageFavorite() {
        return Settings.getStringResource("SEMANTICS_favorite_conflict_alert_message_favorite", R.string.t);
    }

    public static String locationUnavailableCheckConnection() {
        return Settings.getStringResource("SEMANTICS_location_unavailable_check_connection", R.string.N5);
    }

    public static String aroundMeToggle() {
        return Settings.getStringResource("SEMANTICS_around_me_toggle", R.string.J0);
    }

    public static String favoriteConflictAlertMessageUnfavorite() {
        // The favorite and unfavorite variants of the conflict message are separate keys with
        // separate ids, even though another method sits between them. A caller picks one by the
        // direction of the change it is reporting.
        return Settings.getStringResource("SEMANTICS_favorite_conflict_alert_message_unfavorite", R.string.u);
    }

    // Qr code scanner
    public static String qrAlertViewControllerInstructions() {
        return Settings.getStringResource("SEMANTICS_qr_alert_view_controller_instructions", R.string.V7);
    }

    // Qr code scanner
    public static String qrCodeScannerInstructionalTitle() {
        return Settings.getStringResource("SEMANTICS_qr_code_scanner_instructional_title", R.string.W7);
    }

    // Rating
    public static String rateThisApp() {
        return Settings.getStringResource("SEMANTICS_rate_this_app", R.string.Y7);
    }

    // Login
    public static String loginDialogSupportText() {
        // The four login-dialog texts for support, account help, sign-up and forgotten password
        // each read their own key with their own id. None takes an argument or a literal.
        return Settings.getStringResource("SEMANTICS_login_dialog_support_text", R.string.ea);
    }

    public static String loginDialogAccountHelpText() {
        return Settings.getStringResource("SEMANTICS_login_dialog_account_help_text", R.string.da);
    }

    public static String loginDialogSignUpText() {
        return Settings.getStringResource("SEMANTICS_login_dialog_sign_up_text", R.string.ga);
    }

    public static String loginDialogForgotPasswordText() {
        return Settings.getStringResource("SEMANTICS_login_dialog_forgot_password_text", R.string.fa);
    }

    public static String loginMethodScanner() {
        // The only login text in this group that passes a fixed English literal, "Scanner",
        // instead of an id.
        return Settings.getStringWithDefault("SEMANTICS_login_method_scanner", "Scanner");
    }

    public static String loginScannerManual() {
        return Settings.getStringResource("SEMANTICS_login_scanner_manual", R.string.j5);
    }

    public static String loginPromptSubtitle() {
        return Settings.getStringResource("SEMANTICS_login_prompt_subtitle", R.string.Q2);
    }

    public static String loginErrorGenericMessage() {
        return Settings.getStringResource("SEMANTICS_login_error_generic_message", R.string.P5);
    }

    public static String loginErrorMandatoryUsername() {
        // Username and password each have their own mandatory-field key, so a form can word the
        // message for each field separately.
        return Settings.getStringResource("SEMANTICS_login_error_mandatory_username", R.string.o1);
    }

    public static String loginErrorMandatoryPassword() {
        return Settings.getStringResource("SEMANTICS_login_error_mandatory_password", R.string.n1);
    }

    public static String loginInfoInstructions() {
        return Settings.getStringResource("SEMANTICS_login_info_instructions", R.string.k3);
    }

    public static String loginSubtitleInfoInstructions() {
        return Settings.getStringResource("SEMANTICS_login_subtitle_info_instructions", R.string.j3);
    }

    public static String loginDialogFailureDialogMessage() {
        return Settings.getStringResource("SEMANTICS_login_dialog_failure_dialog_message", R.string.Q5);
    }

    public static String loginHintUsername() {
        return Settings.getStringResource("SEMANTICS_login_hint_username", R.string.L0);
    }

    public static String loginHintPassword() {
        return Settings.getStringResource("SEMANTICS_login_hint_password", R.string.K0);
    }

    public static String loginPromptTitle() {
        return Settings.getStringResource("SEMANTICS_login_prompt_title", R.string.O2);
    }

    public static String loginTitle() {
        // Passes the same id, R.string.S5, as myProfileLoginTitle. The two methods differ only by
        // the key they read.
        return Settings.getStringResource("SEMANTICS_login_title", R.string.S5);
    }

    public static String logoutSwitchEvents() {
        return Settings.getStringResource("SEMANTICS_logout_switch_events", R.string.m6);
    }

    // Account help
    public static String accountHelpActionPasswordlessLoginButton() {
        return Settings.getStringResource("SEMANTICS_account_help_action_passwordless_login_button", R.string.g0);
    }

    public static String accountHelpActionPasswordlessLoginSent() {
        return Settings.getStringResource("SEMANTICS_account_help_action_passwordless_login_sent", R.string.h0);
    }

    // Create account
    public static String createAccountSubmitButtonTitle() {
        return Settings.getStringResource("SEMNATICS_create_account_submit_button_title", R.string.h2);
    }

    public static String createAccountConfirmFieldsMismatchMessage(String fieldTitle, String matchingFieldTitle) {
        // String.replace throws NullPointerException when its replacement is null, so both titles
        // are turned into empty strings first. A null title then removes its token instead of
        // failing the call.
        String safeFieldTitle = fieldTitle == null ? "" : fieldTitle;
        String safeMatchingFieldTitle = matchingFieldTitle == null ? "" : matchingFieldTitle;
        // Tokens are replaced in order, and every occurrence of each is replaced literally,
        // without regex. For example, "{:fieldTitle:} must match {:matchingFieldTitle:}" with
        // "Email" and "Confirm email" becomes "Email must match Confirm email". Because the second
        // pass runs on the result of the first, a fieldTitle that itself contains
        // {:matchingFieldTitle:} is also replaced.
        return Settings.getStringResource("SEMANTICS_create_account_confirm_fields_mismatch_message", R.string.l2)
                .replace("{:fieldTitle:}", safeFieldTitle).replace("{:matchingFieldTitle:}", safeMatchingFieldTitle);
    }

    public static String createAccountEmailInvalidFormatMessage() {
        return Settings.getStringResource("SEMANTICS_create_account_email_invalid_format_message", R.string.i2);
    }

    public static String createAccountEmailShortMessage(int minLength) {
        // {:minLength:} is replaced by the decimal form of minLength. With 6, "At least
        // {:minLength:} characters" becomes "At least 6 characters". Nothing checks the range, so
        // 0 or a negative number is written as is, sign included. A template without the token
        // comes back unchanged.
        return Settings.getStringResource("SEMANTICS_create_account_email_short_message", R.string.j2)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String createAccountFieldConfirmPasswordDefaultHintText() {
        return Settings.getStringResource("SEMANTICS_create_account_field_confirm_password_default_hint_text", R.string.k2);
    }

    public static String createAccountNumberInvalidMessage() {
        // The invalid-number text is fixed, while createAccountNumberShortMessage below fills in a
        // length. A caller picks the method that matches the failed check.
        return Settings.getStringResource("SEMANTICS_create_account_number_invalid_message", R.string.m2);
    }

    public static String createAccountNumberShortMessage(int minLength) {
        // Same substitution as createAccountEmailShortMessage. The configured text has to spell
        // the token exactly as {:minLength:}, braces and colons included, or the raw token stays
        // in the returned message.
        return Settings.getStringResource("SEMANTICS_create_account_number_short_message", R.string.n2)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String createAccountPasswordShortMessage(int minLength) {
        // These account-creation messages use named {:...:} tokens filled by String.replace, while
        // favoritedRank uses Formatter specifiers. The two kinds of placeholder are not
        // interchangeable between keys.
        return Settings.getStringResource("SEMANTICS_create_account_password_short_message", R.string.o2)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String createAccountPasswordsMismatchMessage() {
        // Unlike createAccountConfirmFieldsMismatchMessage, this text takes no field titles and is
        // returned without substitution.
        return Settings.getStringResource("SEMANTICS_create_account_passwords_mismatch_message", R.string.p2);
    }

    public static String createAccountTextShortMessage(int minLength) {
        // The generic text-field version of the length message. It has its own key and id, so it
        // can differ from the email, number and password variants.
        return Settings.getStringResource("SEMANTICS_create_account_text_short_message", R.string.q2)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    // Edit profile dialog
    public static String editProfileDialogTitle() {
        return Settings.getStringResource("SEMANTICS_edit_profile_dialog_title", R.string.g3);
    }

    // Edit button
    public static String editButton() {
        return Settings.getStringResource("SEMANTICS_edit_button", R.string.e3);
    }

    // Beacons
    public static String beaconInRangeTitle() {
        return Settings.getStringResource("SEMANTICS_beacon_in_range_title", R.string.I0);
    }

    public static String beaconNotificationTitle() {
        return Settings.getStringResource("SEMANTICS_beacon_notification_title", R.string.K1);
    }

    // Venue
    public static String venueNameFallback() {
        return Settings.getStringResource("SEMANTICS_venue_name_fallback", R.string.e0);
    }

    // Intro
    public static String introButtonNext() {
        return Settings.getStringResource("SEMANTICS_intro_button_next", R.string.U6);
    }

    public static String interstitialSkipButtonTitle() {
        return Settings.getStringResource("SEMANTICS_interstitial_skip_button_title", R.string.E5);
    }

    // Indexes
    public static String indexCategoryAllCellText(String defaultCellText) {
        // The caller supplies the second argument, so this method has no fixed wording of its own.
        // Compare categoryAllCellText, which passes an id, and eventCategoryAllCellText, which
        // also takes its second argument from the caller.
        return Settings.getStringWithDefault("SEMANTICS_index_category_all_cell_text", defaultCellText);
    }

    // Attendee
    public static String attendeeCategorySelectionMessage() {
        return Settings.getStringResource("SEMANTICS_attendee_category_selection_message", R.string.k1);
    }

    // Attendee
    public static String attendeesPermissionViewSubtitle() {
        return Settings.getStringResource("SEMANTICS_attendees_permission_view_subtitle", R.string.S6);
    }

    // Attendees
    public static String attendeeDeepLinkTitle() {
        return Settings.getStringResource("SEMANTICS_attendee_deep_link_title", R.string.q);
    }

    public static String noPermissionAttendeeList() {
        // Passes the same id, R.string.S6, as attendeesPermissionViewSubtitle above. The two
        // differ only in the key they read.
        return Settings.getStringResource("SEMANTICS_no_permission_attendee_list", R.string.S6);
    }

    // Attendee Login
    public static String attendeeLoginButtonTitle() {
        return Settings.getStringResource("SEMANTICS_attendee_login_button_title", R.string.a1);
    }

    // Attendee Direct Message
    public static String attendeeDirectMessageEmpty() {
        return Settings.getStringResource("SEMANTICS_attendee_direct_message_empty", R.string.N0);
    }

    // Attendee List
    public static String attendeeListNoBadge() {
        return Settings.getStringResource("SEMANTICS_attendee_list_no_badge", R.string.b1);
    }

    // Attendees list title
    public static String attendeeListAttendeesTitle() {
        return Settings.getStringWithDefault("SEMANTICS_attendee_list_attendees_title", "");
    }

    public static String attendeeSearchHeader() {
        return Settings.getStringResource("SEMANTICS_attendee_search_header", R.string.r);
    }

    public static String changeFavoriteRank() {
        return Settings.getStringResource("SEMANTICS_change_favorite_rank", R.string.Y1);
    }

    // Favorite

    // Tier label settings
    public static String favoriteDegreeTier() {
        // Reads with the literal "Tier" as the second argument rather than an id.
        return Settings.getStringWithDefault("SEMANTICS_favorite_degree_tier", "Tier");
    }

    public static String favoriteAlertTitle() {
        return Settings.getStringResource("SEMANTICS_favorite_alert_title", R.string.Ra);
    }

    public static String favoriteAlertMessage() {
        return Settings.getStringResource("SEMANTICS_favorite_alert_message", R.string.Sa);
    }

    public static String favoriteVoteLabel() {
        return Settings.getStringResource("SEMANTICS_favorite_vote", R.string.t4);
    }

    public static String favoriteRemoveVote() {
        return Settings.getStringResource("SEMANTICS_favorite_remove_vote", R.string.r4);
    }

    public static String favoriteVote() {
        return Settings.getStringResource("SEMANTICS_favorite_vote", R.string.p4);
    }

    public static String favoriteVoteForThis() {
        return Settings.getStringResource("SEMANTICS_favorite_vote_for_this", R.string.s4);
    }

    public static String feedbackRequiredAlertMessage() {
        return Settings.getStringResource("SEMANTICS_feedback_required_alert_message", R.string.z4);
    }

    public static String feedbackRequiredLegend(){
        return Settings.getStringResource("SEMANTICS_feedback_required_legend", R.string.H4);
    }

    public static String feedbackSubmitSuccessBody() {
        return Settings.getStringResource("SEMANTICS_feedback_submit_success_body", R.string.J4);
    }

    public static String feedbackFavsSyncErrorMessage() {
        return Settings.getStringResource("SEMANTICS_feedback_favs_sync_error_message", R.string.I4);
    }

    // My profile
    public static String myProfileLoggedInTitle() {
        return Settings.getStringResource("SEMANTICS_my_profile_logged_in_title", R.string.d1);
    }

    public static String myProfileLoginSubtitle() {
        return Settings.getStringResource("SEMANTICS_my_profile_login_subtitle", R.string.T5);
    }

    public static String myProfileLoginTitle() {
        return Settings.getStringResource("SEMANTICS_my_profile_login_title", R.string.S5);
    }

    public static String myProfileRolesTileTitle() {
        return Settings.getStringResource("SEMANTICS_my_profile_roles_tile_title", R.string.E6);
    }

    public static String myProfileViewWebprofile() {
        return Settings.getStringResource("SEMANTICS_my_profile_view_webprofile", R.string.i1);
    }

    // Categories
    public static String categoryAllCellText() {
        // Unlike indexCategoryAllCellText and eventCategoryAllCellText, this "all" cell text takes
        // no argument and pairs its key with an id. The three methods read three different keys.
        return Settings.getStringResource("SEMANTICS_category_all_cell_text", R.string.w0);
    }

    // Event categories
    public static String eventCategoryAllCellText(String defaultCategoryAllCellText) {
        // Same shape as indexCategoryAllCellText, but it reads
        // SEMANTICS_event_category_all_cell_text. The caller's string is the second argument.
        return Settings.getStringWithDefault("SEMANTICS_event_category_all_cell_text", defaultCategoryAllCellText);
    }

    public static String addToMyFavorites() {
        // R.string.s0 is also passed by detailFavoriteAdd for its per-type keys. This generic key
        // and those per-type keys therefore share one id.
        return Settings.getStringResource("SEMANTICS_add_to_my_favorites", R.string.s0);
    }

    public static String removeFromMyFavorites() {
        return Settings.getStringResource("SEMANTICS_remove_from_my_favorites", R.string.i8);
    }

    // Search
    public static String searchPlaceholder() {
        return Settings.getStringResource("SEMANTICS_search_placeholder", R.string.E8);
    }

    public static String emptyViewNoResultsTitle() {
        // The generic no-results title has its own key and id, separate from the per-type search
        // empty texts below.
        return Settings.getStringResource("SEMANTICS_empty_view_no_results_title", R.string.l3);
    }

    public static String searchEmptyEventTitle() {
        // The event, event-type, venue and attendee empty-search titles all pass R.string.D8, and
        // their subtitles all pass R.string.C8. The four types differ only by key, so each can be
        // configured on its own while sharing the same ids.
        return Settings.getStringResource("SEMANTICS_search_empty_event_title", R.string.D8);
    }

    public static String searchEmptyEventSubtitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_event_subtitle", R.string.C8);
    }

    public static String searchEmptyEventTypeTitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_event_type_title", R.string.D8);
    }

    public static String searchEmptyEventTypeSubtitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_event_type_subtitle", R.string.C8);
    }

    public static String searchEmptyVenueTitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_venue_title", R.string.D8);
    }

    public static String searchEmptyVenueSubtitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_venue_subtitle", R.string.C8);
    }

    public static String searchEmptyAttendeeTitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_attendee_title", R.string.D8);
    }

    public static String searchEmptyAttendeeSubtitle() {
        return Settings.getStringResource("SEMANTICS_search_empty_attendee_subtitle", R.string.C8);
    }

    public static String searchEventHeaderM() {
        return Settings.getStringWithDefault("SEMANTICS_search_event_header_M", "");
    }

    public static String searchVenueHeaderM() {
        // Unlike the event and index header methods on either side, which pass a second argument
        // to getStringWithDefault, this venue header reads with getString and the key alone.
        return Settings.getString("SEMANTICS_search_venue_header_M");
    }

    public static String searchIndexHeaderM() {
        return Settings.getStringWithDefault("SEMANTICS_search_index_header_M", "");
    }

    // Export
    public static String exportEmailSectionsTitle() {
        // Both export keys are read with getString and no second argument. What Settings returns
        // is what goes into the export.
        return Settings.getString("SEMANTICS_export_email_sections_title");
    }

    public static String exportEmailSectionsNotesTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_notes_title");
    }

    // Voting
    public static String votingAlreadyVoted() {
        // The second argument is a full English sentence passed as a literal, not an id.
        return Settings.getStringWithDefault("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
    }

    public static String detailEventHeaderCategories() {
        return Settings.getStringResource("SEMANTICS_detail_event_header_categories", R.string.W1);
    }

    public static String syncFavoritableAlertMessage() {
        return Settings.getStringResource("SEMANTICS_sync_favoritable_alert_message", R.string.u3);
    }

    // Formatter
    public static String semanticsWithDefault(String key, int defaultTextId) {
        // Prepends SEMANTICS_ to the caller's key and reads it with the given id. For example,
        // ("rate_this_app", id) reads the same key as rateThisApp. A null key is concatenated as
        // the text null, giving SEMANTICS_null.
        return Settings.getStringResource("SEMANTICS_" + key, defaultTextId);
    }

    public static String semanticsWithFallback(String key, String fallback) {
        // Same prefixing as semanticsWithDefault, but the second argument is a caller string
        // instead of an id. Keys built here and in semanticsWithDefault overlap with the fixed
        // keys elsewhere in the class whenever the suffix matches.
        return Settings.getStringWithDefault("SEMANTICS_" + key, fallback);
    }

    public static String mapsFloorplansList() {
        return Settings.getStringResource("SEMANTICS_maps_floorplans_list", R.string.s6);
    }

    public static String detailEventReminderAdd() {
        // Add and edit reminder labels use distinct keys and ids. Neither method looks at any
        // reminder, so the caller decides which applies.
        return Settings.getStringResource("SEMANTICS_detail_event_reminder_add", R.string.o0);
    }

    public static String detailEventReminderEdit() {
        return Settings.getStringResource("SEMANTICS_detail_event_reminder_edit", R.string.h3);
    }

    public static String registrationConflictMultipleAlertTitle() {
        // The registration conflict texts come in single-item and multiple-item variants, each
        // with a title, a message and buttons. Both affirmative buttons pass R.string.A7, and both
        // negative buttons pass the platform cancel id.
        return Settings.getStringResource("SEMANTICS_registration_conflict_multiple_alert_title", R.string.b0);
    }

    public static String registrationConflictAlertMessageRegister() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_alert_message_register", R.string.Y);
    }

    public static String registrationConflictAlertMessageUnregister() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_alert_message_unregister", R.string.Z);
    }

    public static String registrationUnauthorizedMessage() {
        return Settings.getStringResource("SEMANTICS_registration_unauthorized_message", R.string.c8);
    }

    public static String registrationConflictAffirmativeButtonTitle() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_affirmative_button_title", R.string.A7);
    }

    public static String registrationConflictMultipleAlertAffirmativeButtonTitle() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", R.string.A7);
    }

    public static String registrationConflictAlertTitle() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_alert_title", R.string.b8);
    }

    public static String registrationRestrictionMessage() {
        // Reads with a literal English sentence as the second argument, unlike the id-based
        // registration texts around it.
        return Settings.getStringWithDefault("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
    }

    public static String registrationConflictRegistrationInProgressAlertMessage() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_registration_in_progress_alert_message", R.string.d0);
    }

    public static String registrationClosed() {
        return Settings.getStringResource("SEMANTICS_registration_closed", R.string.a8);
    }

    public static String registrationConflictNegativeButtonTitle() {
        // This method and the next are the only ones here that pass a platform id,
        // android.R.string.cancel, rather than one from com.selbero.azimov.R.
        return Settings.getStringResource("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
    }

    public static String registrationConflictMultipleAlertNegativeButtonTitle() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
    }

    public static String detailEventTitle(String type) {
        // type is lower-cased with the default locale before it goes into the key, so "Session"
        // and "SESSION" both read SEMANTICS_detail_event_session_title. A null type throws
        // NullPointerException before any read. detailTitle("event", type) builds the same key.
        return Settings.getString("SEMANTICS_detail_event_" + type.toLowerCase() + "_title");
    }

    public static String detailEventSubtitle(String type) {
        // Built the same way as detailEventTitle, with _subtitle at the end. The title and
        // subtitle for one type share the same middle part.
        return Settings.getString("SEMANTICS_detail_event_" + type.toLowerCase() + "_subtitle");
    }

    public static String detailEventTypeHeaderSponsor() {
        // Reads with the literal "Sponsors" as the second argument.
        return Settings.getStringWithDefault("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    public static String registrationConflictRemovalError() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_removal_error", R.string.c0);
    }

    public static String registrationConflictMultipleAlertMessage() {
        return Settings.getStringResource("SEMANTICS_registration_conflict_multiple_alert_message", R.string.a0);
    }

    public static String detailVenueActionGetDirections() {
        return Settings.getStringResource("SEMANTICS_detail_venue_action_get_directions", R.string.f);
    }

    public static String detailActionPlayMusic(String name) {
        // Unlike detailEventTitle, name is inserted as given and is not lower-cased. "artist"
        // gives SEMANTICS_detail_artist_action_play_music, and a null name is concatenated as the
        // text null rather than throwing.
        return Settings.getStringResource("SEMANTICS_detail_" + name + "_action_play_music", R.string.h);
    }

    public static String detailActionWatchVideo(String name) {
        // Same key pattern as detailActionPlayMusic, ending in _action_watch_video, with its own
        // id.
        return Settings.getStringResource("SEMANTICS_detail_" + name + "_action_watch_video", R.string.j);
    }

    public static String mediaPlayerError() {
        return Settings.getStringResource("SEMANTICS_media_player_error", R.string.t6);
    }

    public static String dialogReadCalendarRequest() {
        return Settings.getStringResource("SEMANTICS_dialog_read_calendar_request", R.string.S2);
    }

    public static String dialogWriteCalendarRequest() {
        return Settings.getStringResource("SEMANTICS_dialog_write_calendar_request", R.string.U2);
    }

    public static String detailShareNoteEmailSubject() {
        // Read with getString and no second argument, like the other share and export texts.
        return Settings.getString("SEMANTICS_detail_share_note_email_subject");
    }

    public static String detailTitle(String prefix, String type) {
        // Only type is lower-cased; prefix is used exactly as passed. With prefix "event" and type
        // "Talk" the key is SEMANTICS_detail_event_talk_title. A null prefix becomes the text
        // null, while a null type throws NullPointerException.
        return Settings.getString("SEMANTICS_detail_" + prefix + "_" + type.toLowerCase() + "_title");
    }

    public static String detailSubtitle(String prefix, String type) {
        // Mirrors detailTitle with _subtitle at the end, so the same prefix and type pair
        // addresses both texts.
        return Settings.getString("SEMANTICS_detail_" + prefix + "_" + type.toLowerCase() + "_subtitle");
    }

    public static String detailFavoriteAdd(String postfix) {
        // postfix is inserted as given and is not lower-cased. This per-type key passes
        // R.string.s0, the same id as addToMyFavorites.
        return Settings.getStringResource("SEMANTICS_detail_" + postfix + "_favorite_add", R.string.s0);
    }

    public static String detailFavoriteAdded(String postfix) {
        // The added-state counterpart of detailFavoriteAdd. It reads the _favorite_added key for
        // the same postfix with a different id.
        return Settings.getStringResource("SEMANTICS_detail_" + postfix + "_favorite_added", R.string.u0);
    }

    public static String detailActionCall(String postfix) {
        // The call, exchange-email and Google Play action labels all insert postfix unchanged
        // between SEMANTICS_detail_ and the action name. Each passes its own id.
        return Settings.getStringResource("SEMANTICS_detail_" + postfix + "_action_call", R.string.e);
    }

    public static String detailActionExchangeEmail(String postfix) {
        return Settings.getStringResource("SEMANTICS_detail_" + postfix + "_action_exchange_email", R.string.i3);
    }

    public static String detailActionGooglePlay(String postfix) {
        return Settings.getStringResource("SEMANTICS_detail_" + postfix + "_action_google_play", R.string.V3);
    }

    public static JSONObject gameIntroInstructions() {
        // The only method here that returns a JSONObject rather than a String. It reads through
        // getJsonObject with no second argument.
        return Settings.getJsonObject("SEMANTICS_game_intro_instructions");
    }

    public static String gameRewardGeneralShareMsg() {
        return Settings.getStringWithDefault("SEMANTICS_game_reward_general_share_msg", "");
    }

    public static String pastEventInactiveTitle() {
        return Settings.getStringResource("SEMANTICS_past_event_inactive_title", R.string.C6);
    }

    public static String upcomingEventInactiveTitle() {
        return Settings.getStringResource("SEMANTICS_upcoming_event_inactive_title", R.string.A6);
    }

    public static String actionbarVenueListText() {
        return Settings.getStringResource("SEMANTICS_actionbar_venue_list_text", R.string.Ca);
    }

    public static String actionbarVenueMapText() {
        // The venue list label passes an id, while the map label passes the literal "Map". The two
        // tabs are read differently even though they sit side by side.
        return Settings.getStringWithDefault("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    /**
     * The template of the link put on an object's name in exported e-mails; empty when none.
     */
    public static String detailLinkTemplate() {
        return Settings.getString("SEMANTICS_detail_link_template");
    }

    public static String detailEventShareWebsiteLink() {
        return Settings.getString("SEMANTICS_detail_event_share_website_link");
    }

    public static String optedOutAttendeeName() {
        return Settings.getStringResource("SEMANTICS_opted_out_attendee_name", R.string.W);
    }

    public static String buttonIntroNext() {
        // Reads SEMANTICS_button_intro_next with getString alone. introButtonNext reads
        // SEMANTICS_intro_button_next with an id, so the two are different keys.
        return Settings.getString("SEMANTICS_button_intro_next");
    }

    public static String feedbackCellYesButton() {
        // The yes and no labels for a feedback cell read separate keys with separate ids.
        return Settings.getStringResource("SEMANTICS_feedback_cell_yes_button", R.string.Va);
    }

    public static String feedbackCellNoButton() {
        return Settings.getStringResource("SEMANTICS_feedback_cell_no_button", R.string.K6);
    }

    public static String feedbackDegreeLabelLow() {
        // The low, medium and high degree labels are three fixed keys. A caller mapping a degree
        // value to a label must choose among these three methods itself.
        return Settings.getStringResource("SEMANTICS_feedback_degree_label_low", R.string.E4);
    }

    public static String feedbackDegreeLabelMedium() {
        return Settings.getStringResource("SEMANTICS_feedback_degree_label_medium", R.string.F4);
    }

    public static String feedbackDegreeLabelHigh() {
        return Settings.getStringResource("SEMANTICS_feedback_degree_label_high", R.string.G4);
    }

    public static String detailActionViewWebsite(String type) {
        // The key segment is _action_visit_website. type is inserted unchanged, as in the
        // Facebook, Twitter and LinkedIn variants below.
        return Settings.getStringResource("SEMANTICS_detail_" + type + "_action_visit_website", R.string.Qa);
    }

    public static String detailActionViewFacebook(String type) {
        return Settings.getStringResource("SEMANTICS_detail_" + type + "_action_view_facebook", R.string.Na);
    }

    public static String detailActionViewTwitter(String type) {
        return Settings.getStringResource("SEMANTICS_detail_" + type + "_action_view_twitter", R.string.Pa);
    }

    public static String detailActionViewLinkedin(String type) {
        return Settings.getStringResource("SEMANTICS_detail_" + type + "_action_view_linkedin", R.string.Oa);
    }

    public static String shareMyScheduleConnectButtonTitle(String type) {
        // type is appended after the final underscore as given, not lower-cased. With type "x" the
        // key is SEMANTICS_share_my_schedule_connect_button_title_x.
        return Settings.getString("SEMANTICS_share_my_schedule_connect_button_title_" + type);
    }

    public static String shareMyScheduleActivatedTitle() {
        return Settings.getString("SEMANTICS_share_my_schedule_activated_title");
    }

    public static String shareMyScheduleIntroConnectText(String type) {
        // Java evaluates arguments first, so the read of SEMANTICS_share_my_schedule_intro_title
        // runs on every call, before the per-type key is looked up. For type "x", the outer key is
        // SEMANTICS_share_my_schedule_intro_connect_text_x.
        return Settings.getStringWithDefault("SEMANTICS_share_my_schedule_intro_connect_text_" + type, Settings.getString("SEMANTICS_share_my_schedule_intro_title"));
    }

    public static String shareMyScheduleIntroSeeWhosHereText(String type) {
        // Same two-step read as shareMyScheduleIntroConnectText. Here the inner read is
        // SEMANTICS_share_my_schedule_intro_desc and the outer key ends in
        // _intro_see_whos_here_text_ plus type.
        return Settings.getStringWithDefault("SEMANTICS_share_my_schedule_intro_see_whos_here_text_" + type, Settings.getString("SEMANTICS_share_my_schedule_intro_desc"));
    }

    public static String shareMyScheduleActivatedPost() {
        return Settings.getString("SEMANTICS_share_my_schedule_activated_post");
    }

    public static String detailsFriendScheduleEmptyMessage() {
        return Settings.getStringResource("SEMANTICS_details_friend_schedule_empty_message", R.string.s);
    }

    public static String detailAttendeeAlertUploadImageAlertTitle() {
        return Settings.getStringResource("SEMANTICS_detail_attendee_alert_upload_image_alert_title", R.string.Z1);
    }

    public static String mapDownloadText() {
        return Settings.getStringResource("SEMANTICS_map_download_text", R.string.p6);
    }

    public static String mapInstallText() {
        return Settings.getStringResource("SEMANTICS_map_install_text", R.string.q6);
    }

    public static String mapOverlayUnavailableToast() {
        return Settings.getStringResource("SEMANTICS_map_overlay_unavailable_toast", R.string.r6);
    }

    public static String mapRegionSelectButtonTitle() {
        // mapRegionButtonNameMultipleMaps is called before the outer read on every call, so this
        // method always performs two reads. Its result is passed as the second argument for
        // SEMANTICS_map_region_select_button_title.
        return Settings.getStringWithDefault("SEMANTICS_map_region_select_button_title", mapRegionButtonNameMultipleMaps());
    }

    public static String mapRegionButtonNameMultipleMaps() {
        return Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    }

    public static String notFavoritable() {
        // notFavoritable and notFavorited read different keys with different ids. The caller
        // chooses based on whether the item can be favorited at all.
        return Settings.getStringResource("SEMANTICS_not_favoritable", R.string.W6);
    }

    public static String notFavorited() {
        return Settings.getStringResource("SEMANTICS_not_favorited", R.string.X6);
    }

    public static String sessionLiveStreamLoginTitle() {
        // The live stream and live polls login titles use separate keys and ids, so the two
        // features can ask for login with different wording.
        return Settings.getStringResource("SEMANTICS_session_live_stream_login_title", R.string.I5);
    }

    public static String sessionLivePollsLoginTitle() {
        return Settings.getStringResource("SEMANTICS_session_live_polls_login_title", R.string.L5);
    }

    public static String sessionLiveStreamNotOpenedYetTitle() {
        return Settings.getStringResource("SEMANTICS_session_live_stream_not_opened_yet_title", R.string.g9);
    }

    public static String sessionLiveStreamPermission() {
        return Settings.getStringResource("SEMANTICS_session_live_stream_permission", R.string.h9);
    }

    public static String sessionLiveStreamComposerPost() {
        return Settings.getStringResource("SEMANTICS_session_live_stream_composer_post", R.string.c9);
    }

    public static String streamAnonymousName() {
        // The anonymous and moderator names shown in a stream each read their own key and id.
        return Settings.getStringResource("SEMANTICS_stream_anonymous_name", R.string.Z8);
    }

    public static String streamModeratorName() {
        return Settings.getStringResource("SEMANTICS_stream_moderator_name", R.string.d9);
    }

    // For the model and services.

    /** The group name of events that are in no group. */
    public static String eventGroupDefaultName() {
        // One of the few methods here that passes an id written out in full, such as
        // R.string.event_group_default_name, instead of a short generated name.
        return Settings.getStringResource("SEMANTICS_event_group_default_name", R.string.event_group_default_name);
    }

    /** The button that asks an attendee to connect. */
    public static String getConnectActionLabel() {
        return Settings.getStringResource("SEMANTICS_connect_action_label", R.string.connect_action_label);
    }

    /** Shown when the attendee could not be logged in at start. */
    public static String getAttendeeLoginFailedMessage() {
        return Settings.getStringResource("SEMANTICS_attendee_login_failed_message", R.string.attendee_login_failed_message);
    }

    // For the adapters and fragments calling them (keys follow the SEMANTICS_ pattern).

    /** The title of the dialog shown for a restricted (disabled) action link. */
    public static String getRestrictedTitle() {
        // Reads with the literal "Restricted" as the second argument. It is separate from
        // actionLinksDisabledTitle, which reads another key with an id.
        return Settings.getStringWithDefault("SEMANTICS_restricted_title", "Restricted");
    }

    /** Shown when the attendee list has nothing to show. */
    public static String attendeeEmptyMessage() {
        // Reads with a literal English sentence as the second argument rather than an id.
        return Settings.getStringWithDefault("SEMANTICS_attendee_empty_message", "No attendees to show.");
    }
}
