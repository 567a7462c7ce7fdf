/*
 * Each text is a plain String property supplied by the implementation. The rating texts pair each
 * button with a confirmation message for that choice, besides a cancel text and one message for an
 * unsuccessful response.
 */
package com.pritelor.library.feature.recommendations.screen

/**
 * The texts of the recommendations screen: bottom bar, empty states and rating dialog.
 */
interface RecommendationsSemantics {
    val showAllText: String
    val onNowText: String
    val noResultsTitle: String
    val loginSubtitle: String
    val noPermissionAttendeeList: String
    val attendeesPermissionSubtitle: String
    val descriptionMatches: String
    val tagBadgeTitle: String
    val ratingAlertTitle: String
    val ratingAlertMessage: String
    val ratingCancelButton: String
    val ratingPositiveButton: String
    val ratingPositiveConfirmationMessage: String
    val ratingNegativeButton: String
    val ratingNegativeConfirmationMessage: String
    val ratingNotSuccessfulResponseMessage: String
}
