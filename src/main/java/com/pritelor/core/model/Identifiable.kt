/*
 * Marks a type that exposes the ObjectIdentifier naming it.
 */
package com.pritelor.core.model

interface Identifiable {
    val identifier: ObjectIdentifier
}
