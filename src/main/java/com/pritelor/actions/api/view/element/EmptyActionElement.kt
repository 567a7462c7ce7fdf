/*
 * Singleton element with no content, whose layout, padding and margin are default instances
 * created once and returned by every getter call.
 */
package com.pritelor.actions.api.view.element

object EmptyActionElement : ActionElement {
    private val emptyLayout = ActionElement.Layout()
    private val emptyPadding = ActionElement.Padding()
    private val emptyMargin = ActionElement.Margin()

    override val margin: ActionElement.Margin
        get() = emptyMargin

    override val layout: ActionElement.Layout
        get() = emptyLayout

    override val padding: ActionElement.Padding
        get() = emptyPadding
}
