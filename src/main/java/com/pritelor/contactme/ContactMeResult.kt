/*
 * Carries whether a contact-me request succeeded, as a single flag.
 */
package com.pritelor.contactme

data class ContactMeResult(
    val success: Boolean
)
