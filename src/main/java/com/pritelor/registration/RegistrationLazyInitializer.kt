/*
 * Finishes setting up a RegistrationComponent. It installs the service provider, registers the
 * action provider and starts the push tag listener, and each later step runs only when its
 * collaborator exists.
 */
package com.pritelor.registration

import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.registration.api.RegistrationService

open class RegistrationLazyInitializer(
    private val product: Product,
    private val registrationServiceProvider: () -> RegistrationService
) : LazyInitializer<RegistrationComponent>() {

    override fun initialize(registrationComponent: RegistrationComponent) {
        // Must come first: reading pushTagListener builds the repository, which reads
        // registrationService and throws if no provider is set.
        registrationComponent.setRegistrationServiceProvider(registrationServiceProvider)

        // Set Action Provider
        val actionComponent: ActionComponent? = RegistrationModule.getActionComponent(product)

        actionComponent?.actionRegistry?.register(registrationComponent.createActionProvider())

        // Start various listeners
        val pushTagListener = registrationComponent.pushTagListener

        pushTagListener?.start()
    }
}
