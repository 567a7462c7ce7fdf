/*
 * Filterable item that exposes its action models keyed by action type, or null.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.filters.api.domain.Filterable

interface ActionFilterable : Filterable {
    fun getActionsByType(): Map<ActionType, ActionModel>?
}
