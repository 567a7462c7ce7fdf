/*
 * Holds the visual inputs for one action view and compares them by value: an icon resource, a
 * label, optional color overrides, and enabled and active flags.
 */
package com.pritelor.actions.api.view

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

class ViewDefinitionStyle(
    @DrawableRes val icon: Int,
    val label: String,
    @ColorInt val primaryColor: Int? = null,
    @ColorInt val onPrimaryColor: Int? = null,
    val enabled: Boolean = true,
    val active: Boolean = false,
) {

    override fun equals(other: Any?) = this === other || (
        other is ViewDefinitionStyle &&
            this.icon == other.icon &&
            this.label == other.label &&
            this.primaryColor == other.primaryColor &&
            this.onPrimaryColor == other.onPrimaryColor &&
            this.enabled == other.enabled &&
            this.active == other.active
        )

    /**
     * Null colors hash as 0 through Kotlin's nullable hashCode, and each flag adds 1 when true and
     * 0 when false, so equal styles hash equally even when their colors are null.
     */
    override fun hashCode() =
        31 * (
            31 * (
                31 * (
                    31 * (
                        31 * icon.hashCode() + label.hashCode()
                        ) + primaryColor.hashCode()
                    ) + onPrimaryColor.hashCode()
                ) + (if (enabled) 1 else 0)
            ) + (if (active) 1 else 0)

    override fun toString() =
        "ViewDefinitionStyle(icon=$icon, label=$label," +
            " primaryColor=$primaryColor, onPrimaryColor=$onPrimaryColor," +
            " enabled=$enabled, active=$active)"
}
