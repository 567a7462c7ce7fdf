package com.pritelor.actions.api

import com.pritelor.core.model.Identifiable

/**
 * The state of one action of one object: the object is its [identifier], the action its [type].
 */
interface ActionModel : Identifiable {
    val type: ActionType
}
