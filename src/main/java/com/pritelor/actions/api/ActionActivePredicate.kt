package com.pritelor.actions.api

/**
 * Tells whether an action of [actionType] is active for its object (for instance, a session the
 * user registered for).
 */
open class ActionActivePredicate(
    val actionType: ActionType,
    val predicate: (ActionModel) -> Boolean
)
