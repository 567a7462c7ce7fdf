package com.pritelor.push.config

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Texts come from the SEMANTICS_ settings, with the app's strings as defaults. Push itself stays
 * off and geo push hidden unless an implementation says otherwise.
 */
abstract class DefaultPushConfig : PushConfig {

    override val isEnabled: Boolean
        get() = false

    override val isVisible: Boolean
        get() = false

    override val emptyTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_push_inbox_empty_title", R.string.push_inbox_empty_title)

    override val errorTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_push_inbox_error_title", R.string.push_inbox_error_title)

    override val detailErrorTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_push_message_error_title", R.string.push_message_error_title)

    override val detailErrorSubtitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_push_message_error_subtitle", R.string.push_message_error_subtitle)
}
