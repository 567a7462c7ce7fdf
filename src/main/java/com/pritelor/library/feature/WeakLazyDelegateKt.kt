/*
 * Wraps a factory in a delegate that rebuilds its value after garbage collection.
 */
package com.pritelor.library.feature

import kotlin.properties.ReadOnlyProperty

fun <T : Any> weakLazy(factory: () -> T): ReadOnlyProperty<Any, T> = WeakLazyDelegate(factory)
