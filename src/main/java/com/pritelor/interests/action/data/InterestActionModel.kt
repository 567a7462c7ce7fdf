/*
 * Pairs an interest with its action state and exposes the generic action type and identifier.
 */
package com.pritelor.interests.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.feature.data.Interest

data class InterestActionModel(val interest: Interest,
                               val state: InterestActionState) : ActionModel {
    override val type: ActionType = InterestActionType
    /**
     * Read from the interest at construction, so models for one interest share an identifier.
     */
    override val identifier: ObjectIdentifier = interest.objectIdentifier
}
