package com.pritelor.core.activity.theme

/**
 * Defines the theme for an Activity
 */
abstract class ActivityTheme {

    /**
     * The [android.graphics.drawable.Drawable] background to use for the action bar
     */
    abstract val backgroundDrawable: android.graphics.drawable.Drawable

    /**
     * The color to use for the title
     */
    abstract val titleColor: Int

    /**
     * The value passed to [com.selbero.azimov.util.CustomFont] when styling the title
     */
    abstract val titleAlpha: Int

    /**
     * Get the status background color, if any
     *
     * @return the color or null
     */
    abstract val statusBarColor: Int?

    /**
     * The style to use for the activity
     */
    abstract val styleRes: Int

}
