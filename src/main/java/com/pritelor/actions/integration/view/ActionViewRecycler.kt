/*
 * Hands out action views for a row. Each view is reused from a per-style pool when one is
 * available and created otherwise, then bound to the registry's definition for its style and
 * action.
 */
package com.pritelor.actions.integration.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.getViewDefinition
import com.pritelor.actions.runtime.R
import java.util.LinkedHashMap
import java.util.LinkedList

class ActionViewRecycler(
    internal val registry: ActionRegistry,
    private val pool: RecycledViewPool = RecycledViewPool()
) {

    private companion object {

        private val styleTagKey = R.id.action_view_style_tag
    }

    class RecycledViewPool(size: Int = 15) {

        private val viewsByStyle = LinkedHashMap<ActionViewStyle, LinkedList<ActionView>>()

        fun acquire(style: ActionViewStyle): ActionView? {
            // Returns null when the style has no list or its list is empty.
            return viewsByStyle[style]?.poll()
        }
    }

    /**
     * Both must be assigned before obtainView or bindView, or the lateinit access throws.
     */
    lateinit var actionRowView: ActionViewRow
    lateinit var styleable: ActionView.Styleable

    fun obtainView(style: ActionViewStyle, action: ActionModel): ActionView {
        val view = pool.acquire(style).let { view ->
            when {
                view != null -> view
                else -> ActionView(actionRowView.context)
            }
        }

        bindView(style = style, action = action, actionView = view)

        return view
    }

    fun bindView(style: ActionViewStyle, action: ActionModel, actionView: ActionView) {
        val viewDefinition = registry.getViewDefinition(style, action)

        actionView.styleable = styleable
        // Records the style the view was bound with on the view itself.
        actionView.setTag(styleTagKey, style)

        actionView.setViewDefinition(viewDefinition)
    }
}
