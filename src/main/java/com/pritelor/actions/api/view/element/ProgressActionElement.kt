/*
 * Describes a spinner or progress bar with required alt text and optional progress values, built
 * through a Builder that checks them before it creates the element.
 */
package com.pritelor.actions.api.view.element

class ProgressActionElement(
        val type: Type,
        val altText: String,
        val progress: Int?, // range 0-100
        val secondaryProgress: Int?,
        override val layout: ActionElement.Layout,
        override val padding: ActionElement.Padding,
        override val margin: ActionElement.Margin
) : ActionElement {

    enum class Type {
        SpinnerIcon,
        SpinnerSmall,
        SpinnerLarge,
        BarIndeterminate,
        BarDeterminate
    }

    class Builder : ActionElement.Builder<ProgressActionElement>() {

        lateinit var altText: String
        var progress: Int? = null
        var secondaryProgress: Int? = null
        var type = Type.SpinnerIcon

        /**
         * Throws IllegalArgumentException when altText is unset or progress lies outside 0 to 100.
         * For example, progress = 150 fails with "150 is not in the range [0,100]". A null
         * progress skips the range check, and secondaryProgress is passed on without a check.
         */
        override fun build(): ProgressActionElement {
            require(this::altText.isInitialized) { "No alt text set on the progress bar" }
            progress?.let {
                require(it in 0..100) { "$it is not in the range [0,100]" }
            }
            return ProgressActionElement(
                    type,
                    altText,
                    progress,
                    secondaryProgress,
                    layout,
                    padding,
                    margin
            )
        }
    }
}
