/*
 * An immutable role with an id and a name; equality compares both fields.
 */
package com.pritelor.core.user

data class Role(val id: String, val name: String)
