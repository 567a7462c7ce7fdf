/*
 * Describes a text element as an immutable value, and its Builder never fails, since every field
 * has a default.
 */
package com.pritelor.actions.api.view.element

import androidx.annotation.ColorInt

data class TextActionElement(
        val type: Type,
        val text: String,
        val textGravity: ActionElement.Gravity,
        @ColorInt val tint: Int?,
        override val layout: ActionElement.Layout,
        override val padding: ActionElement.Padding,
        override val margin: ActionElement.Margin
) : ActionElement {

    enum class Type {
        Title,
        Subtitle,
        Text
    }

    class Builder : ActionElement.Builder<TextActionElement>() {

        var type = Type.Text
        /**
         * Optional, unlike the button's text, and build replaces null with an empty string.
         */
        var text: String? = null

        // default
        override var layout = ActionElement.Layout(
                gravity = ActionElement.Gravity.Start
        )

        // default
        var textGravity = ActionElement.Gravity.CenterVertical

        @ColorInt
        var tint: Int? = null

        /**
         * Needs no validation. Layout defaults to Start gravity through the overridden property
         * and textGravity to CenterVertical, while padding and margin come from the
         * ActionElement.Builder base.
         */
        override fun build(): TextActionElement {
            return TextActionElement(
                    type,
                    text ?: "",
                    textGravity,
                    tint,
                    layout,
                    padding,
                    margin
            )
        }
    }
}
