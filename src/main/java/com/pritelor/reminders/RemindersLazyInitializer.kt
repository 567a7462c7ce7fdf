package com.pritelor.reminders

import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product

/**
 * Lazy initializer for the reminders component that will initialize
 * any necessary components for the reminders module
 */
class RemindersLazyInitializer(private val product: Product) : LazyInitializer<RemindersComponent>() {

    override fun initialize(component: RemindersComponent) {
        // Without an ActionComponent, nothing is registered and reminder actions stay unavailable.
        // The lookup has already logged the error.
        val actionComponent: ActionComponent? = RemindersModule.getActionComponent(product)
        // Registers the action provider from this component with the action registry.
        actionComponent?.actionRegistry?.register(component.createActionProvider())
    }
}
