/*
 * Arranges a list of child elements in a row with a given Orientation and its own layout, padding
 * and margin. Rows compare by value, and that comparison includes the order of the children. Its
 * Builder builds every added child, in the order added, into that list.
 */
package com.pritelor.actions.api.view.element

class ActionElementRowLayout(
    val children: List<ActionElement>,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin,
    val orientation: Orientation,
) : ActionElementParent() {

    override fun equals(other: Any?) = this === other || (
        other is ActionElementRowLayout &&
            this.children == other.children &&
            this.layout == other.layout &&
            this.padding == other.padding &&
            this.margin == other.margin &&
            this.orientation == other.orientation
        )

    override fun hashCode() =
        31 * (
            31 * (
                31 * (
                    31 * children.hashCode() + layout.hashCode()
                    ) + padding.hashCode()
                ) + margin.hashCode()
            ) + orientation.hashCode()

    override fun toString() =
        "ActionElementRowLayout(children=$children, layout=$layout, " +
            "padding=$padding, margin=$margin, orientation=$orientation)"

    enum class Orientation {
        Vertical,
        Horizontal
    }

    class Builder : ActionElementParent.Builder<ActionElementRowLayout>() {

        /**
         * Rows fill the parent's width and wrap their height by default, unless a caller assigns
         * another layout.
         */
        override var layout = ActionElement.Layout(width = ActionElement.Dimension.MatchParent)
        /**
         * This property is private and defaults to Horizontal, so rows from this builder are
         * horizontal.
         */
        private var orientation = Orientation.Horizontal

        override fun build(): ActionElementRowLayout {
            // An empty builder fails here with IllegalArgumentException carrying only the default
            // requirement message.
            require(childBuilders.isNotEmpty())
            return ActionElementRowLayout(
                children = buildChildren(),
                layout = layout,
                padding = padding,
                margin = margin,
                orientation = orientation,
            )
        }
    }
}
