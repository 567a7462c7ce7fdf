/*
 * Holds shared ObjectType constants for the session, attendee, venue and entity kinds, their
 * category variants, and the private and invite session kinds. Each constant wraps a fixed
 * identifier string.
 */
package com.pritelor.core.model

object CanonicalTypes {
    val sessionType = ObjectType("session")
    val attendeeType = ObjectType("attendee")
    val venueType = ObjectType("venue")
    val entityType = ObjectType("entity")

    val sessionCategoryType = ObjectType("session_category")
    val attendeeCategoryType = ObjectType("attendee_category")
    val venueCategoryType = ObjectType("venue_category")
    val entityCategoryType = ObjectType("entity_category")
    val privateSessionType = ObjectType("private_session")
    val inviteSessionType = ObjectType("invite_session")
}
