/*
 * A tracked event: a name plus attributes whose values may be null.
 */
package com.pritelor.analytics2.domain

interface TrackEvent {
    val name: String
    val attributes: Map<String, Any?>
}
