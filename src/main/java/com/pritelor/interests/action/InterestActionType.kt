/*
 * Singleton action type that tags interest actions with the name "interests".
 */
package com.pritelor.interests.action

import com.pritelor.actions.api.ActionType

object InterestActionType : ActionType {
    override val name: String = "interests"
}
