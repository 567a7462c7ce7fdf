/*
 * Immutable MVI state holding an optional success flag and the screen to show, taken from
 * viewScreen.
 */
package com.pritelor.contactme.view.state

import com.pritelor.contactme.view.ContactMeScreen
import com.pritelor.mvi.model.MviState

class ContactMeState(
    val successful: Boolean? = null,
    contactMeStatus: String = "",
    viewScreen: ContactMeScreen
) : MviState {
    val screen: ContactMeScreen = viewScreen
}
