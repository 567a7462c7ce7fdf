/*
 * Describes an image element as an immutable value built through a nested Builder, which requires
 * an image and leaves alt text and tint optional. Layout, padding and margin come from the
 * ActionElement.Builder base.
 */
package com.pritelor.actions.api.view.element

import android.graphics.drawable.Icon
import androidx.annotation.ColorInt

data class ImageActionElement(
        val imageType: Type,
        val image: Icon,
        val altText: String?,
        @ColorInt val tint: Int?,
        override val layout: ActionElement.Layout,
        override val padding: ActionElement.Padding,
        override val margin: ActionElement.Margin
) : ActionElement {

    enum class Type {
        Icon,
        Small,
        Large
    }

    class Builder : ActionElement.Builder<ImageActionElement>() {

        /**
         * Has no default, so build throws IllegalArgumentException with "No image has been set"
         * until this is assigned.
         */
        lateinit var image: Icon
        var altText: String? = null
        /**
         * Falls back to Icon, and build passes it into the element's imageType.
         */
        var type = Type.Icon

        @ColorInt
        var tint: Int? = null

        override fun build(): ImageActionElement {
            require(this::image.isInitialized) { "No image has been set" }
            return ImageActionElement(
                    type,
                    image,
                    altText,
                    tint,
                    layout,
                    padding,
                    margin
            )
        }
    }
}
