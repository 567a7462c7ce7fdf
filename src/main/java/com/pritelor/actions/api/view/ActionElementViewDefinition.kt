/*
 * Describes the view for one action by pairing an ActionModel and an ActionViewStyle with a single
 * root ActionElement, plus its own layout, padding and margin. Instances come from the nested
 * Builder, which collects child builders and needs both action and style set before build.
 * Equality and hashing cover all six constructor values, so two definitions built from equal parts
 * compare equal.
 */
package com.pritelor.actions.api.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementParent
import com.pritelor.actions.api.view.element.EmptyActionElement

class ActionElementViewDefinition(
    private val action: ActionModel,
    private val style: ActionViewStyle,
    val element: ActionElement = EmptyActionElement,
    override val layout: ActionElement.Layout = ActionElement.Layout(),
    override val padding: ActionElement.Padding = ActionElement.Padding(),
    override val margin: ActionElement.Margin = ActionElement.Margin(),
) : ActionElementParent() {

    private val children = listOf(element)

    override fun equals(other: Any?) = this === other || (
        other is ActionElementViewDefinition &&
            this.action == other.action &&
            this.style == other.style &&
            this.element == other.element &&
            this.layout == other.layout &&
            this.padding == other.padding &&
            this.margin == other.margin
        )

    /**
     * Folds the six field hashes with the multiplier 31, in the same order that equals compares
     * them, so equal definitions hash equally.
     */
    override fun hashCode() =
        31 * (
            31 * (
                31 * (
                    31 * (
                        31 * action.hashCode() + style.hashCode()
                        ) + element.hashCode()
                    ) + layout.hashCode()
                ) + padding.hashCode()
            ) + margin.hashCode()

    override fun toString() =
        "ActionElementViewDefinition(" +
            "action=$action, style=$style, element=$element, " +
            "layout=$layout, padding=$padding, margin=$margin)"

    class Builder : ActionElementParent.Builder<ActionElementViewDefinition>() {

        lateinit var style: ActionViewStyle
        lateinit var action: ActionModel

        /**
         * Only the first added child builder is built and used as the root element, and any later
         * children are never built. Each check throws IllegalArgumentException with its own
         * message, instead of the error for reading an unset lateinit.
         */
        override fun build(): ActionElementViewDefinition {
            require(childBuilders.isNotEmpty()) { "No children have been added" }
            require(::action.isInitialized) { "No action has been set" }
            require(::style.isInitialized) { "No style has been set" }
            return ActionElementViewDefinition(
                action = action,
                style = style,
                element = childBuilders.first().build(),
                layout = layout,
                padding = padding,
                margin = margin,
            )
        }
    }
}
