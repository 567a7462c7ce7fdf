/*
 * Describes a placeholder that stands in for one kind of content, named by its Type, with layout,
 * padding and margin taken from the ActionElement.Builder base.
 */
package com.pritelor.actions.api.view.element

data class PlaceHolderActionElement(
        val type: Type,
        override val layout: ActionElement.Layout,
        override val padding: ActionElement.Padding,
        override val margin: ActionElement.Margin,
) : ActionElement {

    enum class Type {
        Icon,
        ImageSmall,
        ImageLarge,
        Text,
        TextTitle,
        TextSubtitle,
        Button,
    }

    class Builder : ActionElement.Builder<PlaceHolderActionElement>() {

        /**
         * Has no default, so build throws IllegalArgumentException with "No placeholder type has
         * been set" until a type is chosen.
         */
        lateinit var type: Type

        override fun build(): PlaceHolderActionElement {
            require(this::type.isInitialized) { "No placeholder type has been set" }
            return PlaceHolderActionElement(
                    type,
                    layout,
                    padding,
                    margin
            )
        }
    }
}
