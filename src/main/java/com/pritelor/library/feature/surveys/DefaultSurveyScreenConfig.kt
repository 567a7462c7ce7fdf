/*
 * Resolves each text on the survey screens from a remote Settings key, falling back to the bundled
 * string resource of matching name. Each property is a getter, so values are looked up again on
 * every read and a changed setting appears on the next access.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.selbero.azimov.Settings

open class DefaultSurveyScreenConfig constructor(
    private val context: Context
) : SurveyScreenConfig {

    /**
     * The fallback argument is evaluated eagerly, so the resource string is read even when the
     * setting exists.
     */
    override val emptyTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_empty_title", context.getString(R.string.surveys_empty_view_empty_title))

    override val emptySubtitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_empty_subtitle", context.getString(R.string.surveys_empty_view_empty_subtitle))

    /**
     * Error texts have their own keys, apart from the empty-state texts, so each state can be
     * configured on its own.
     */
    override val errorTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_error_title", context.getString(R.string.surveys_empty_view_error_title))

    override val errorSubtitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_error_subtitle", context.getString(R.string.surveys_empty_view_error_subtitle))

    override val loginTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_login_title", context.getString(R.string.surveys_empty_view_login_title))

    override val loginSubtitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_login_subtitle", context.getString(R.string.surveys_empty_view_login_subtitle))

    override val loginCallToAction: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_empty_view_login_call_to_action", context.getString(R.string.surveys_empty_view_login_call_to_action))

    override val detailsSectionTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_details_section_title", context.getString(R.string.surveys_details_section_title))

    override val detailsSectionSubtitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_details_section_subtitle", context.getString(R.string.surveys_details_section_subtitle))

    override val submitButtonTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_submit_button_title", context.getString(R.string.surveys_submit_button_title))

    /**
     * The key and resource name include submit_button, unlike the property name submittedTitle.
     */
    override val submittedTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_surveys_submit_button_submitted_title", context.getString(R.string.surveys_submit_button_submitted_title))

}
