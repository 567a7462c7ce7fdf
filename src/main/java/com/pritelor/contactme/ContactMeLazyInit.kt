/*
 * Passes the service factory to the app component at initialization, so the component can build
 * providers later.
 */
package com.pritelor.contactme

import com.pritelor.contactme.data.ContactMeService
import com.pritelor.core.LazyInitializer

class ContactMeLazyInit(
    private val contactMeServiceProvider: () -> ContactMeService
) : LazyInitializer<ContactMeAppComponent>() {

    override fun initialize(component: ContactMeAppComponent) {
        // Other ContactMeAppComponent implementations are skipped silently, and the default one
        // throws if this runs twice on it.
        if (component is DefaultContactMeAppComponent) {
            component.setContactMeServiceProvider(contactMeServiceProvider)
        }
    }
}
