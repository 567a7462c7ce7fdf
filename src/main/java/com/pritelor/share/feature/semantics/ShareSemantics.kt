/*
 * Builds the text the share feature shows: a share label, a share message and a share subtitle.
 * Each text is read through Settings.getStringOrDefaultResource with a key and a string resource
 * id, then has its placeholder tokens filled in. The class is open so that other code can override
 * any of these texts.
 */
package com.pritelor.share.feature.semantics

import com.pritelor.share.R
import com.selbero.azimov.Settings

open class ShareSemantics {

    open val shareLabel: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_action_share", R.string.share)

    /**
     * Each replace call swaps every occurrence of its token, and the calls run in the order
     * written.
     */
    open fun buildShareMessage(name: String, eventName: String, link: String): String =
        Settings.getStringOrDefaultResource("SEMANTICS_session_share_msg_body", R.string.session_share_msg_body)
            .replace("{:name:}", name)
            .replace("{:INFO_event_name:}", eventName)
            .replace("{:website_link:}", link)

    /**
     * Builds the share subtitle for the given [appName], or an empty string when there is none.
     */
    open fun buildShareSubtitle(appName: String?): String =
        appName?.let {
            // Reached only for a non-null appName; a null appName yields an empty string.
            Settings.getStringOrDefaultResource(
                "SEMANTICS_action_share_subtitle", R.string.action_share_subtitle
            ).replace("{:app_name:}", it)
        } ?: ""
}
