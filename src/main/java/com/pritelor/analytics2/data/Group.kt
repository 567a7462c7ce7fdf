/*
 * Contract for a group: an identifier plus its trait map.
 */
package com.pritelor.analytics2.data

interface Group {
    val groupId: String
    val traits: Map<String, Any?>
}
