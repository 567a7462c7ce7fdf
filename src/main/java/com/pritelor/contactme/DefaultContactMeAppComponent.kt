/*
 * Holds the service factory that ContactMeLazyInit sets once, and builds providers from it on
 * demand. Each read of provider creates a new DefaultContactMeProvider and calls the factory
 * again. Reading provider or contactMeService before setContactMeServiceProvider throws
 * IllegalArgumentException.
 */
package com.pritelor.contactme

import com.pritelor.contactme.data.ContactMeService
import com.pritelor.contactme.provider.ContactMeProvider
import com.pritelor.contactme.provider.DefaultContactMeProvider
import com.pritelor.core.model.Product

class DefaultContactMeAppComponent(private val product: Product) :
    ContactMeAppComponent {

    private var contactMeServiceProvider: (() -> ContactMeService)? = null

    override val provider: ContactMeProvider
        get() = DefaultContactMeProvider(product, contactMeService)

    override fun onRelease() {
        // Do nothing
    }

    fun setContactMeServiceProvider(provider: () -> ContactMeService) {
        // A second call throws, so the factory can be set only once per component instance.
        if (contactMeServiceProvider != null) {
            throw IllegalArgumentException("ContactMeService provider has already been set!")
        }
        this.contactMeServiceProvider = provider
    }

    val contactMeService: ContactMeService
        get() {
            val serviceProvider = contactMeServiceProvider
                ?: throw IllegalArgumentException("A ContactMeService provider has not been setup!")

            return serviceProvider()
        }
}
