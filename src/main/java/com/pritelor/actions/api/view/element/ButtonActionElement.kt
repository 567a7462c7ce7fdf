/*
 * Describes a button for an action view as an immutable value, with a nested Builder that collects
 * the fields as mutable properties and checks them in build. Layout, padding and margin come from
 * the shared ActionElement.Builder base rather than from this class.
 */
package com.pritelor.actions.api.view.element

import android.graphics.drawable.Icon
import androidx.annotation.ColorInt
import com.pritelor.actions.api.ActionModel

data class ButtonActionElement(
        val type: Type,
        val icon: Icon?,
        val text: String,
        val action: ActionModel?,
        @ColorInt val color: Int?,
        @ColorInt val onColor: Int?,
        override val layout: ActionElement.Layout,
        override val padding: ActionElement.Padding,
        override val margin: ActionElement.Margin,
) : ActionElement {

    enum class Type {
        Contained,
        Outlined,
        Text
    }

    class Builder : ActionElement.Builder<ButtonActionElement>() {

        /**
         * Has no default, so build throws an IllegalArgumentException with "No button text has
         * been set" until text is assigned.
         */
        lateinit var text: String
        var icon: Icon? = null
        var type = Type.Contained
        var action: ActionModel? = null

        @ColorInt
        var color: Int? = null

        @ColorInt
        var onColor: Int? = null

        /**
         * Type falls back to Contained, while icon, action, color and onColor stay null unless
         * they are set.
         */
        override fun build(): ButtonActionElement {
            require(this::text.isInitialized) { "No button text has been set" }
            return ButtonActionElement(
                    type,
                    icon,
                    text,
                    action,
                    color,
                    onColor,
                    layout,
                    padding,
                    margin
            )
        }
    }
}
