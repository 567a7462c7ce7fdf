/*
 * Exposes the contact-request submission use case to whoever holds a provider.
 */
package com.pritelor.contactme.provider

import com.pritelor.contactme.domain.SubmitContactMeUseCase

interface ContactMeProvider {
    val submitContactMeUseCase: SubmitContactMeUseCase
}
