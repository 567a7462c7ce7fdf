/*
 * Names an object kind as a type plus an optional subtype.
 */
package com.pritelor.core.model

data class ObjectType(val type: String, val subtype: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectType) return false

        if (type != other.type) return false
        if (subtype != other.subtype) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // A null subtype hashes as 0, so two instances with a null subtype and the same type hash
        // alike.
        result = 31 * result + (subtype?.hashCode() ?: 0)
        return result
    }
}
