/*
 * Base for elements that hold children; its Builder records child builders in the order they were
 * added.
 */
package com.pritelor.actions.api.view.element

abstract class ActionElementParent : ActionElement {

    abstract class Builder<T : ActionElementParent> : ActionElement.Builder<T>() {

        val childBuilders: MutableList<ActionElement.Builder<*>> = ArrayList()

        /**
         * Builds each child anew on every call, keeping the order they were added.
         */
        protected fun buildChildren(): List<ActionElement> {
            return childBuilders.map { it.build() }
        }

        fun <E : ActionElement.Builder<*>> addChild(element: E) {
            childBuilders.add(element)
        }
    }
}
