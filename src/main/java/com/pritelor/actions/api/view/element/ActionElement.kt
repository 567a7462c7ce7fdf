/*
 * Defines the common shape of action view elements, each of which exposes a Layout, a Padding and
 * a Margin. These are small value classes with field-by-field equality and 31-based hashing. The
 * enums name the size, gravity and priority choices a Layout can carry. The abstract Builder holds
 * mutable values for the three shared properties, starting from their defaults, and concrete
 * builders pass them into the element they build.
 */
package com.pritelor.actions.api.view.element

interface ActionElement {

    val layout: Layout

    val padding: Padding

    val margin: Margin

    /**
     * With no arguments, a Layout wraps content in both directions, has no gravity and is
     * Required.
     */
    class Layout(
        val width: Dimension = Dimension.WrapContent,
        val height: Dimension = Dimension.WrapContent,
        val gravity: Gravity = Gravity.None,
        val priority: Priority = Priority.Required,
    ) {

        override fun equals(other: Any?) = this === other || (
            other is Layout &&
                this.width == other.width &&
                this.height == other.height &&
                this.gravity == other.gravity &&
                this.priority == other.priority
            )

        override fun hashCode() =
            31 * (
                31 * (
                    31 * width.hashCode() + height.hashCode()
                    ) + gravity.hashCode()
                ) + priority.hashCode()

        override fun toString() =
            "Layout(width=$width, height=$height, gravity=$gravity, priority=$priority)"
    }

    class Padding(
        val start: Int = 0,
        val top: Int = 0,
        val end: Int = 0,
        val bottom: Int = 0,
    ) {

        override fun equals(other: Any?) = this === other || (
            other is Padding &&
                this.start == other.start &&
                this.top == other.top &&
                this.end == other.end &&
                this.bottom == other.bottom
            )

        /**
         * For example, Padding(1, 2, 3, 4) hashes as 31 * (31 * (31 * 1 + 2) + 3) + 4 = 31 * 1026
         * + 4 = 31810.
         */
        override fun hashCode() =
            31 * (
                31 * (
                    31 * start.hashCode() + top.hashCode()
                    ) + end.hashCode()
                ) + bottom.hashCode()

        override fun toString() = "Padding(start=$start, top=$top, end=$end, bottom=$bottom)"
    }

    /**
     * Has the same fields, defaults and value semantics as Padding, but is a distinct type, so a
     * Margin never equals a Padding with the same numbers.
     */
    class Margin(
        val start: Int = 0,
        val top: Int = 0,
        val end: Int = 0,
        val bottom: Int = 0,
    ) {

        override fun equals(other: Any?) = this === other || (
            other is Margin &&
                this.start == other.start &&
                this.top == other.top &&
                this.end == other.end &&
                this.bottom == other.bottom
            )

        override fun hashCode() =
            31 * (
                31 * (
                    31 * start.hashCode() + top.hashCode()
                    ) + end.hashCode()
                ) + bottom.hashCode()

        override fun toString() = "Margin(start=$start, top=$top, end=$end, bottom=$bottom)"
    }

    enum class Dimension {
        WrapContent,
        MatchParent,
    }

    enum class Gravity {
        Start,
        End,
        Top,
        Bottom,
        Center,
        CenterVertical,
        CenterHorizontal,
        None,
    }

    enum class Priority {
        Required,
        High,
        Low,
    }

    abstract class Builder<T : ActionElement> {

        /**
         * These properties are open so a subclass can start from a different default, as
         * ActionElementRowLayout.Builder does for layout.
         */
        open var layout: Layout = Layout()
        open var padding: Padding = Padding()
        open var margin: Margin = Margin()

        abstract fun build(): T
    }
}
