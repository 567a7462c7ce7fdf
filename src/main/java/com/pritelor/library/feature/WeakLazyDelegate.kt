package com.pritelor.library.feature

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates the value on demand and holds it only weakly, so it is created again once it has been collected.
 */
internal class WeakLazyDelegate<T : Any>(private val factory: () -> T) : ReadOnlyProperty<Any, T> {
    private val lock = this

    @Volatile
    private var weakValue: WeakReference<T> = WeakReference(null)

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        synchronized(lock) {
            // Holding the value in a local keeps it strongly reachable, so it cannot be collected
            // between the null check and the return.
            val value = weakValue.get()
            return if (value != null) {
                value
            } else {
                factory().also {
                    weakValue = WeakReference(it)
                }
            }
        }
    }
}
