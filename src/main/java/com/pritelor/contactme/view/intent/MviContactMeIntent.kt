package com.pritelor.contactme.view.intent

import com.pritelor.mvi.intent.MviIntent

sealed class MviContactMeIntent : MviIntent {

    /**
     * The screen opened; nothing is loaded for it.
     */
    object Load : MviContactMeIntent()

    /**
     * Sends a contact request about the object with this original serial and details display
     * type, with the text the user typed.
     */
    data class SubmitContactMe(
        val originalSerial: String?,
        val detailsView: String?,
        val message: String
    ) : MviContactMeIntent()
}
