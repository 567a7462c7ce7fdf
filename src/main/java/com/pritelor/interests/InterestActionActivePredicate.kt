/*
 * Makes the interest action predicate true only for an InterestActionModel whose interest status
 * is Interested or Locked; any other model or status gives false.
 */
package com.pritelor.interests

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.data.InterestStatus

object InterestActionActivePredicate : ActionActivePredicate(
    actionType = InterestActionType,
    predicate = {
        val inactiveStates = arrayOf(InterestStatus.Interested, InterestStatus.Locked)
        it is InterestActionModel && it.interest.status in inactiveStates
    }
)
