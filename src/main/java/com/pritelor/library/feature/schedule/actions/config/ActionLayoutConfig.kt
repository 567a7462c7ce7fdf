/*
 * The primary and secondary action types to show; both default to empty.
 */
package com.pritelor.library.feature.schedule.actions.config

import com.pritelor.actions.api.ActionType

data class ActionLayoutConfig(
    val primaryActions: Set<ActionType> = emptySet(),
    val secondaryActions: Set<ActionType> = emptySet()
)
