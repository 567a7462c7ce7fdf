/*
 * The three phases of the contact screen that render distinguishes.
 */
package com.pritelor.contactme.view

sealed class ContactMeScreen {
    object ContactRequest : ContactMeScreen()
    object SendingRequest : ContactMeScreen()
    object RequestSubmitted : ContactMeScreen()
}
