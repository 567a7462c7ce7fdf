/*
 * Partial states that each build a brand-new ContactMeState and ignore the previous one:
 * RequestSending moves to the sending screen, and RequestComplete moves to the submitted screen
 * with the request's outcome.
 */
package com.pritelor.contactme.view.state

import com.pritelor.contactme.view.ContactMeScreen
import com.pritelor.mvi.model.MviPartialState

sealed class PartialContactMeViewState : MviPartialState<ContactMeState>() {
    /**
     * Represents a loading state which has begun.
     */
    class RequestSending : PartialContactMeViewState() {
        override fun reduce(previousState: ContactMeState): ContactMeState {
            // The success flag stays at its default null, so no result from an earlier request
            // carries over while sending.
            return ContactMeState(viewScreen = ContactMeScreen.SendingRequest)
        }
    }
    /**
     * Represents a loading state which has finished.
     */
    data class RequestComplete(val successful: Boolean, val contactMeStatus: String) :
        PartialContactMeViewState() {
        override fun reduce(previousState: ContactMeState): ContactMeState {
            return ContactMeState(
                successful, contactMeStatus,
                viewScreen = ContactMeScreen.RequestSubmitted
            )
        }
    }
}
