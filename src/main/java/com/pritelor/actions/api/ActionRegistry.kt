package com.pritelor.actions.api

/**
 * The registered [ActionProvider]s, one per [ActionType]. Safe to use from any thread.
 */
open class ActionRegistry {

    private val providersByType = LinkedHashMap<ActionType, ActionProvider<out ActionModel>>()

    /**
     * Registers the provider for its type, replacing an earlier provider of that type.
     */
    open fun register(provider: ActionProvider<out ActionModel>) {
        synchronized(providersByType) {
            providersByType[provider.type] = provider
        }
    }

    /**
     * The registered providers, in registration order.
     */
    open fun providers(): List<ActionProvider<out ActionModel>> =
        synchronized(providersByType) { providersByType.values.toList() }

    /**
     * The provider of the given type, or null when none is registered. Its models are handed over
     * as [ActionModel]s of that type.
     */
    @Suppress("UNCHECKED_CAST")
    open operator fun get(type: ActionType): ActionProvider<ActionModel>? =
        synchronized(providersByType) { providersByType[type] } as ActionProvider<ActionModel>?
}
