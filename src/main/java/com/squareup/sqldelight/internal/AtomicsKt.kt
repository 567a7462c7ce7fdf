/*
 * Property delegate operators so an AtomicBoolean can back a by-delegated Boolean property, reads
 * and writes going through get and set; AtomicReference gains only the setter.
 */
@file:JvmName("AtomicsKt")

package com.squareup.sqldelight.internal

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty

operator fun AtomicBoolean.getValue(thisRef: Any?, prop: KProperty<*>): Boolean = get()

operator fun AtomicBoolean.setValue(thisRef: Any?, prop: KProperty<*>, value: Boolean) = set(value)

operator fun <T> AtomicReference<T>.setValue(thisRef: Any?, prop: KProperty<*>, value: T) = set(value)
