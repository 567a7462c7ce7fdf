package com.pritelor.core

import kotlin.reflect.KClass

/**
 * Contains a component and its associated class.
 *
 * @param T The type of the actual [Component] implementation.
 */
data class ComponentBundle<T : Component>(
    val kClass: KClass<T>,
    val component: T,
    val lazyInitializer: LazyInitializer<T>? = null
)
