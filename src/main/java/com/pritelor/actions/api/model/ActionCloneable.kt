/*
 * Declares an identifiable object that exposes its actions keyed by ActionType and produces a
 * counterpart holding a given action map.
 */
package com.pritelor.actions.api.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.Identifiable

interface ActionCloneable : Identifiable {
    fun getActionsByType(): Map<ActionType, ActionModel>

    fun withActions(actions: Map<ActionType, ActionModel>): ActionCloneable
}
