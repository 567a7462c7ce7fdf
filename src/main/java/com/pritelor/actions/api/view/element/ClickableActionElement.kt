/*
 * Wraps one child element with an action for when it is tapped, and takes layout, padding and
 * margin from that child instead of holding its own. Its Builder gathers child builders through
 * the ActionElementParent base.
 */
package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.ActionModel

data class ClickableActionElement(
        val element: ActionElement,
        val action: ActionModel,
        val tappingEnabled: Boolean
) : ActionElementParent() {

    override val layout = element.layout
    override val padding = element.padding
    override val margin = element.margin
    val children = listOf(element)

    class Builder : ActionElementParent.Builder<ClickableActionElement>() {
        lateinit var clickableAction: ActionModel
        var tappingEnabled: Boolean = true

        // Builds only the first added child builder, and throws IllegalArgumentException when no
        // child was added or clickableAction was never set.
        override fun build(): ClickableActionElement {
            if (childBuilders.isEmpty()) throw IllegalArgumentException("No child has been added")
            require(this::clickableAction.isInitialized) { "No clickableAction has been set" }
            return ClickableActionElement(childBuilders.first().build(), clickableAction, tappingEnabled)
        }
    }
}
