package com.pritelor.interests

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.data.InterestStatus

/**
 * Matches only an InterestActionModel whose interest is Interested or Locked. Any other model
 * never matches.
 */
object InterestActionActivePredicate : ActionActivePredicate(
    type = InterestActionType.instance,
    predicate = {
        val inactiveStates = arrayOf(InterestStatus.Interested, InterestStatus.Locked)
        this is InterestActionModel && interest.state in inactiveStates
    }
)
