/*
 * Builds the user-facing texts for the interest action by reading a string from Settings under a
 * SEMANTICS_ key, with a bundled string resource passed as the default. The save, remove and
 * locked texts are format strings that receive the object type through String.format.
 */
package com.pritelor.interests.action.domain

import com.pritelor.interests.feature.interests.R
import com.selbero.azimov.Settings

interface InterestActionConfig {
    fun getSaveMessage(type: String): String {
        val defaultRsId = R.string.interest_save
        val messageFormat = Settings.getStringOrDefaultResource("SEMANTICS_interest_save", defaultRsId)
        return String.format(messageFormat, type)
    }

    fun getRemoveMessage(type: String): String {
        val defaultRsId = R.string.interest_remove
        val messageFormat = Settings.getStringOrDefaultResource("SEMANTICS_interest_remove", defaultRsId)
        return String.format(messageFormat, type)
    }

    fun getLockedMessage(type: String): String {
        val defaultRsId = R.string.interest_locked
        val messageFormat = Settings.getStringOrDefaultResource("SEMANTICS_interest_locked", defaultRsId)
        return String.format(messageFormat, type)
    }

    /**
     * Unlike the other getters, the loading text is returned as read, with no formatting, so it
     * takes no type argument.
     */
    fun getLoadingMessage(): String {
        val defaultRsId = R.string.interest_loading
        return Settings.getStringOrDefaultResource("SEMANTICS_interest_loading", defaultRsId)
    }
}
