/*
 * Declares a layout strategy for action views grouped into rows: it measures a row from width and
 * height specs, places children within given bounds, binds actions and reports selections through
 * a listener.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

interface ActionLayoutManager {
    val actions: List<ActionModel>
    fun measure(row: ActionViewRow, widthSpec: Int, heightSpec: Int) : Size
    fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
    /**
     * Actions arrive keyed by ActionType, so each type maps to at most one ActionModel per bind.
     */
    fun bindActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>)
    fun addRow(action: ActionViewRow)
    fun setActionListener(actionListener: (ActionModel) -> Unit)

    enum class Orientation { Vertical, Horizontal }
}
