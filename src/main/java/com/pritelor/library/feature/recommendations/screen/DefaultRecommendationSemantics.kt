/*
 * Provides the user-visible texts for the recommendations screen. Each getter asks Settings for a
 * "SEMANTICS_" key and falls back to a bundled string resource. Values are looked up on every
 * read, so changed settings show the next time a text is read.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.R
import com.selbero.azimov.Settings

class DefaultRecommendationSemantics : RecommendationsSemantics {
    override val showAllText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_matches_bottom_bar_show_all", R.string.show_all)

    override val onNowText: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_matches_bottom_bar_on_now", R.string.on_now)

    override val noResultsTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_empty_view_no_results_title", R.string.empty_view_no_results_title)

    /**
     * Uses a two-level fallback: first the empty-view key, then the tag login key, then the
     * resource. The inner lookup runs before the outer call because it is an argument.
     */
    override val loginSubtitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_empty_view_login_subtitle",
                Settings.getStringOrDefaultResource("SEMANTICS_tag_login_title", R.string.tag_login_title))

    override val noPermissionAttendeeList: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list)

    /**
     * Shares its default resource with noPermissionAttendeeList, so both show the same text unless
     * this key is set.
     */
    override val attendeesPermissionSubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_attendees_permission_view_subtitle", R.string.no_permission_attendee_list)

    override val descriptionMatches: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_description_matches", R.string.description_matches)

    /**
     * The default comes from the matches_no_badge resource rather than a tag_badge_title one.
     */
    override val tagBadgeTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_tag_badge_title", R.string.matches_no_badge)
        
    /**
     * This and the following getters hold the texts for the rating alert, its buttons and the
     * messages shown after a positive, negative or unsuccessful response.
     */
    override val ratingAlertTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_alert_title", R.string.recommendation_rating_alert_title)    
    override val ratingAlertMessage: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_alert_message", R.string.recommendation_rating_alert_message)
    override val ratingCancelButton: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_cancel_button", R.string.recommendation_rating_cancel_button)
        
    override val ratingPositiveButton: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_positive_button", R.string.recommendation_rating_positive_button)
    override val ratingPositiveConfirmationMessage: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_positive_confirmation_message", R.string.recommendation_rating_positive_confirmation_message)
        
    override val ratingNegativeButton: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_negative_button", R.string.recommendation_rating_negative_button)
    override val ratingNegativeConfirmationMessage: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_negative_confirmation_message", R.string.recommendation_rating_negative_confirmation_message)
        
    /**
     * Covers the case where the rating request does not succeed.
     */
    override val ratingNotSuccessfulResponseMessage: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_recommendation_rating_not_successful_response_message", R.string.recommendation_rating_not_successful_response_message)        
}
