/*
 * Generic contract for applying a theme of type T to a target of type A.
 */
package com.pritelor.core.theme

interface Themer<A, T> {

    fun applyTheme(target: A, theme: T)
}
