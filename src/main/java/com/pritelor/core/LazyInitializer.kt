package com.pritelor.core

/**
 * Initializes a registered component after the product has set it up. The product sets the
 * component with [setComponent] and then runs this initializer, on a background thread for app
 * components and on the calling thread for screen components.
 *
 * @param T the type of the component this initializer works on
 */
abstract class LazyInitializer<T : Component> : Runnable {

    private var component: T? = null

    /**
     * Sets the component that [run] initializes.
     */
    fun setComponent(component: T) {
        this.component = component
    }

    /**
     * Runs [initialize] with the component that was set. Throws IllegalStateException when no
     * component was set.
     */
    override fun run() {
        val target = component ?: throw IllegalStateException("No component set for ${javaClass.name}")
        initialize(target)
    }

    /**
     * Performs the initialization of the given component.
     */
    protected abstract fun initialize(component: T)
}
