/*
 * Declares the app-level component contract, which adds a ContactMeProvider to AppComponent.
 */
package com.pritelor.contactme

import com.pritelor.contactme.provider.ContactMeProvider
import com.pritelor.core.AppComponent

interface ContactMeAppComponent : AppComponent {
    val provider: ContactMeProvider
}
