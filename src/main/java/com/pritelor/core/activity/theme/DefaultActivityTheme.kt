package com.pritelor.core.activity.theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

/**
 * Defines the theme for an Activity
 */
open class DefaultActivityTheme(
        protected val context: Context
) : ActivityTheme() {

    /**
     * Read once at construction. Subclasses use it to pick their style too.
     */
    protected val darkMode = context.resources.getBoolean(R.bool.p)

    /**
     * The background drawable to use for the action bar
     */
    override val backgroundDrawable: android.graphics.drawable.Drawable
        get() {
            // When the theme builder yields null, a plain colour drawable is used instead, so this
            // never returns null. Each read builds a new drawable.
            return Theme.DrawableBuilder.create(this.context)
                    .setResource(R.drawable.c)
                    .build()
                    ?: ColorDrawable(
                            ContextCompat.getColor(
                                    context,
                                    R.color.c
                            )
                    )
        }

    /**
     * The color to use for the title
     */
    override val titleColor: Int
        get() {
            // A colour from the theme wins. Otherwise the same resource id is read directly as a
            // colour.
            return Theme.GetColor.create(context)
                    .setResource(R.color.i)
                    .resolve()
                    ?: ContextCompat.getColor(context, R.color.i)
        }

    /**
     * The value passed to [com.selbero.azimov.util.CustomFont] when styling the title
     */
    override val titleAlpha: Int
        get() {
            return context.resources.getInteger(R.integer.b)
        }

    /**
     * Get the status background color, if any
     *
     * @return the color or null
     */
    override val statusBarColor: Int?
        get() {
            // There is no fallback here. Null means the status bar keeps the colour its style gave
            // it.
            return Theme.GetColor.create(context)
                    .setResource(R.color.x1)
                    .resolve()
        }

    /**
     * The style to use for the activity
     */
    override val styleRes: Int
        get() {
            // Only the boolean read at construction decides between the two styles.
            return if (darkMode) R.style.c else R.style.d
        }
}
