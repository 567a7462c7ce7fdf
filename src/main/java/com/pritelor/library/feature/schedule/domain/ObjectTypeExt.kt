/*
 * Defines the object types used by the schedule feature. Each one is created once as a private
 * top-level value and exposed through a read-only getter, so every access returns that same
 * instance.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectType

private val agendaGapType = ObjectType("agenda_gap")

val AGENDA_GAP
    get() = agendaGapType

private val sessionType = ObjectType("session")

val SESSION
    get() = sessionType

private val inviteSessionType = ObjectType("invite_session")

val INVITE_SESSION
    get() = inviteSessionType

private val privateSessionType = ObjectType("private_session")

val PRIVATE_SESSION
    get() = privateSessionType

private val sessionCategoryType = ObjectType("session_category")

val SESSION_CATEGORY
    get() = sessionCategoryType

private val venueCategoryType = ObjectType("venue_category")

val VENUE_CATEGORY
    get() = venueCategoryType
