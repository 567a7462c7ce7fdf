/*
 * Marker subtype of ScheduleSessionItem that adds no members and is told apart only by type
 * checks.
 */
package com.pritelor.library.feature.schedule.domain.model

interface ScheduleInviteSessionItem : ScheduleSessionItem
