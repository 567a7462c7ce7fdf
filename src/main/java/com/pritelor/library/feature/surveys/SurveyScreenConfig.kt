package com.pritelor.library.feature.surveys

/**
 * The texts of the survey screens: empty, error and login states, the detail section and the
 * submit button.
 */
interface SurveyScreenConfig {
    val emptyTitle: String
    val emptySubtitle: String
    val errorTitle: String
    val errorSubtitle: String
    val loginTitle: String
    val loginSubtitle: String
    val loginCallToAction: String
    val detailsSectionTitle: String
    val detailsSectionSubtitle: String
    val submitButtonTitle: String
    val submittedTitle: String
}
