/*
 * Supplies the user-facing texts of the contact-me feature. Each text is looked up in Settings
 * under a SEMANTICS_contact_me_ key, with a string resource as fallback. Every property is a
 * getter, so each read queries Settings again and picks up changed values, and nothing is cached.
 * The cancel alert, the error alert and the no-internet alert each have their own title, message
 * and button texts.
 */
package com.pritelor.contactme.config

import com.pritelor.contactme.R
import com.selbero.azimov.Settings

class ContactMeSemantics {

    /**
     * This label and cancelAlertButtonDeleteDraft are the two button labels of the cancel alert,
     * which is shown with cancelAlertTitle and cancelAlertMessage.
     */
    val cancelAlertButtonCancel: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_cancel_alert_button_cancel",
            R.string.contact_me_cancel_alert_button_cancel
        )

    val cancelAlertButtonDeleteDraft: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_cancel_alert_button_delete_draft",
            R.string.contact_me_cancel_alert_button_delete_draft
        )

    val cancelAlertMessage: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_cancel_alert_message",
            R.string.contact_me_cancel_alert_message
        )

    val cancelAlertTitle: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_cancel_alert_title",
            R.string.contact_me_cancel_alert_title
        )

    val detailsDisplaySubmittedText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_details_display_submitted_text",
            R.string.contact_me_details_submitted_text
        )

    val viewTitle: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_view_title",
            R.string.contact_me_view_title_text
        )

    val moreDetailsHeader: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_more_details_header",
            R.string.contact_me_more_details_text_box_header
        )

    val moreDetailsHintText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_more_details_hint_text",
            R.string.contact_me_more_details_text_box_hint
        )

    /**
     * Shares its fallback resource contact_me_connectivity_alert_button with
     * noInternetAlertButton, so both buttons show the same label unless their settings keys are
     * given different values.
     */
    val errorAlertButton: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_error_alert_button",
            R.string.contact_me_connectivity_alert_button
        )

    val errorAlertMessage: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_error_alert_message",
            R.string.contact_me_error_alert_message
        )

    /**
     * Its fallback, error_alert_title, is the only resource in this class without the contact_me_
     * prefix.
     */
    val errorAlertTitle: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_error_alert_title",
            R.string.error_alert_title
        )

    /**
     * In the no-internet alert group, the title, message and button all fall back to the
     * connectivity resources.
     */
    val noInternetAlertButton: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_no_internet_alert_button",
            R.string.contact_me_connectivity_alert_button
        )

    val noInternetAlertMessage: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_no_internet_alert_message",
            R.string.contact_me_connectivity_alert_message
        )

    val noInternetAlertTitle: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_no_internet_alert_title",
            R.string.contact_me_connectivity_alert_title
        )

    val detailsDisplayButtonText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_details_display_button_text",
            R.string.contact_me_details_button_text
        )

    val submitButtonText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_submit_button_text",
            R.string.contact_me_submit_button_text
        )

    val moreDetailsSuccessIndicator: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_more_details_success_indicator",
            R.string.contact_me_request_message_text
        )

    /**
     * This terms-of-service text is separate from the link label below and from the URL in
     * ContactMeConfig.
     */
    val termsOfService: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_terms_of_service",
            R.string.contact_me_tos_text
        )

    /**
     * The link this labels takes its visibility and target from isTermsAndConditionsLinkEnabled
     * and termsAndConditionsLinkUrl in ContactMeConfig, whose keys share this key's
     * more_details_enable_terms_and_conditions_link part.
     */
    val termsAndConditionsLinkButtonText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_contact_me_more_details_enable_terms_and_conditions_link_button_text",
            R.string.contact_me_terms_of_service_url_text
        )

}
