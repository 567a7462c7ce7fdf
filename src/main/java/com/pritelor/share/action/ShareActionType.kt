/*
 * Singleton action type whose name "share" identifies share actions.
 */
package com.pritelor.share.action

import com.pritelor.actions.api.ActionType

object ShareActionType : ActionType {
    override val name: String get() {
        return "share"
    }
}
