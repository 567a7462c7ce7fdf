/*
 * Turns a share action into a view definition chosen by its state. Empty goes to the element-level
 * createViewDefinition, Loading to the factory's default definition, and Invoked or Loaded to a
 * definition bound to the stored context that carries the share icon and the label from semantics.
 */
package com.pritelor.share.action.view

import android.content.Context
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.createViewDefinition as emptyViewDefinition
import com.pritelor.share.R
import com.pritelor.share.action.data.ShareActionModel
import com.pritelor.share.feature.semantics.ShareSemantics

/**
 * factory defaults to ViewDefinitionFactory.factory, so callers can pass another factory without
 * changing the state mapping.
 */
internal class ShareActionViewAdapter(
    private val context: Context,
    private val semantics: ShareSemantics,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewAdapter<ShareActionModel> {
    override fun createViewDefinition(
        action: ShareActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {
        // This when is used as a value, so it has to cover every State; a new state fails to
        // compile until it gets a branch here.
        return when (action.state) {
            ShareActionModel.State.Empty -> emptyViewDefinition(action, actionViewStyle)
            ShareActionModel.State.Loading ->
                factory.createDefault(
                    action = action,
                    style = actionViewStyle
                )
            // Invoked and Loaded share one branch, so an invoked action keeps the same icon and
            // label as a loaded one.
            ShareActionModel.State.Invoked,
            ShareActionModel.State.Loaded ->
                factory.createWithContext(
                    targetContext = context,
                    action = action,
                    style = actionViewStyle,
                    viewStyle = ViewDefinitionStyle(
                        icon = R.drawable.share_action_icon,
                        label = semantics.shareLabel
                    )
                )
        }
    }
}
