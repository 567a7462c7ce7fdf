/*
 * Factories returning insertion-ordered mutable maps and sets backed by LinkedHashMap and
 * LinkedHashSet.
 */
@file:JvmName("FunctionsJvmKt")

package com.squareup.sqldelight.internal

fun <T, R> a(): MutableMap<T, R> = LinkedHashMap()

fun <T> b(): MutableSet<T> = LinkedHashSet()
