/*
 * Identifies an object by its object type and id.
 */
package com.pritelor.core.model

data class ObjectIdentifier(val objectType: ObjectType, val id: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectIdentifier) return false

        // Only objectType.type is compared, so identifiers that differ only in subtype are equal;
        // hashCode agrees.
        if (objectType.type != other.objectType.type) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = objectType.type.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
