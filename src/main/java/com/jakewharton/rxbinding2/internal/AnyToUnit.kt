/*
 * Maps any emitted item to Unit, discarding the item itself.
 */
package com.jakewharton.rxbinding2.internal

import io.reactivex.functions.Function

internal object AnyToUnit : Function<Any, Unit> {
    override fun apply(o: Any) = Unit
}
