/*
 * Maps an interest action model to the view definition the actions UI renders.
 * createViewDefinition picks a path by interest status and action state. For states other than
 * Unset, it asks createStyle for an icon, a text and flags. The texts come from
 * InterestActionConfig, filled with the object type from the action's identifier.
 */
package com.pritelor.interests.action.view

import android.content.Context
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.createViewDefinition as emptyViewDefinition
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.action.domain.InterestActionConfig
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.interests.R

open class InterestActionViewAdapter(
    private val context: Context,
    private val config: InterestActionConfig,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewAdapter<InterestActionModel> {
    override fun createViewDefinition(
        action: InterestActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {
        return when {
            // This is checked first, so an interest that cannot be interested gets the empty
            // definition whatever its action state.
            action.interest.status == InterestStatus.CannotBeInterested -> {
                emptyViewDefinition(action, actionViewStyle)
            }
            // An Unset action uses the factory's default definition and never reaches createStyle.
            action.state == InterestActionState.Unset -> factory.createDefault(action, actionViewStyle)
            else -> {
                val style = createStyle(action)
                // A Loading action is built without the context; every other state goes through
                // createWithContext.
                if (action.state is InterestActionState.Loading) {
                    factory.create(action = action, style = actionViewStyle, viewStyle = style)
                } else {
                    factory.createWithContext(context, action, actionViewStyle, style)
                }
            }
        }
    }

    protected open fun createStyle(action: InterestActionModel): ViewDefinitionStyle {
        val type = action.identifier.objectType.type
        // Loading takes precedence over the status: an interested or locked interest that is
        // loading still shows the outline heart with the loading text.
        if (action.state is InterestActionState.Loading) {
            return ViewDefinitionStyle(R.drawable.ic_outline_favorite_border_24, config.getLoadingMessage())
        }
        // Any status other than Interested and Locked falls to the else branch. That branch uses
        // the outline heart, the remove text, and ViewDefinitionStyle's default enabled and active
        // values.
        return when (action.interest.status) {
            InterestStatus.Interested -> ViewDefinitionStyle(
                R.drawable.ic_baseline_favorite_24,
                config.getSaveMessage(type),
                active = true
            )
            // A locked interest is shown active but disabled. This matches the use case, which
            // emits non-Reset locked actions without updating them.
            InterestStatus.Locked -> ViewDefinitionStyle(
                R.drawable.ic_outline_lock_24,
                config.getLockedMessage(type),
                enabled = false,
                active = true
            )
            else -> ViewDefinitionStyle(R.drawable.ic_outline_favorite_border_24, config.getRemoveMessage(type))
        }
    }
}
