/*
 * Reads the terms-and-conditions link settings from Settings on each access. The link is off
 * unless it is configured, and the URL falls back to a bundled string resource.
 */
package com.pritelor.contactme.config

import com.pritelor.contactme.R
import com.selbero.azimov.Settings

class ContactMeConfig {

    val isTermsAndConditionsLinkEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_enabled",
            false
        )

    val termsAndConditionsLinkUrl: String
        get() = Settings.getStringOrDefaultResource(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_url",
            R.string.contact_me_terms_of_service_url
        )

}
