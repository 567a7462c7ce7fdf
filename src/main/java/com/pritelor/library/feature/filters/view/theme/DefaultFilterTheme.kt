/*
 * Builds the colors, color state lists and tinted drawables that filter views use, as the default
 * implementation of FilterTheme. Every color is read once, when the object is constructed. Some
 * colors come straight from Theme.getColor. Others go through resolveColor, where a cached color
 * for that resource wins first, then one of the four filters_* cached colors, and the resource
 * color comes last. The color getters hand out these stored values. The drawable methods load
 * fresh drawables on each call and tint them with the stored colors, so a subclass can restyle
 * them by overriding the protected open colors.
 */
package com.pritelor.library.feature.filters.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

open class DefaultFilterTheme(context: Context) : FilterTheme {

    // Filter colors configured in the theme; null when not set
    private val primaryColor: Int? = Theme.getCachedColor(context, "filters_primary_color", false)
    private val secondaryColor: Int? = Theme.getCachedColor(context, "filters_secondary_color", false)
    private val lightGray: Int? = Theme.getCachedColor(context, "filters_light_gray", false)
    private val darkGray: Int? = Theme.getCachedColor(context, "filters_dark_gray", false)

    private val baseTextColor = Theme.getColor(context, R.color.l)
    private val disabledColor = Theme.getColor(context, R.color.k)

    /**
     * The four nullable overrides above must stay declared before these resolveColor calls,
     * because property initializers run top to bottom and a later declaration would still be null
     * here.
     */
    private val selectedTextColor = resolveColor(context, R.color.n, primaryColor)
    private val checkedTextColor = resolveColor(context, R.color.v, secondaryColor)
    private val outlineColor = resolveColor(context, R.color.q, secondaryColor)
    private val headerColor = Theme.getColor(context, R.color.u)

    private val iconColor = resolveColor(context, R.color.C, secondaryColor)
    private val hintColor = Theme.getColor(context, R.color.D)
    private val tintColor = Theme.getColor(context, R.color.J)

    /**
     * The drawable and state-list methods read these protected open colors through their getters,
     * so a subclass override takes effect there; the private colors cannot be replaced that way.
     */
    protected open val pressedStrokeColor: Int = Theme.getColor(context, R.color.G)
    protected open val gradientStartColor: Int = Theme.getColor(context, R.color.E)
    protected open val gradientEndColor: Int = Theme.getColor(context, R.color.F)

    private val lightGrayColor = resolveColor(context, R.color.p, lightGray)
    protected open val normalTintColor: Int = Theme.getColor(context, R.color.m)
    protected open val pressedTintColor: Int = resolveColor(context, R.color.j, secondaryColor)
    protected open val unpressedTintColor: Int = Theme.getColor(context, R.color.I)
    protected open val unpressedStrokeColor: Int = resolveColor(context, R.color.r, primaryColor)
    protected open val iconTintColor: Int = resolveColor(context, R.color.H, primaryColor)

    protected open val checkedIconColor: Int = resolveColor(context, R.color.s, secondaryColor)
    protected open val uncheckedIconColor: Int = Theme.getColor(context, R.color.t)

    protected open val checkedTrackColor: Int = resolveColor(context, R.color.x, secondaryColor)
    protected open val uncheckedTrackColor: Int = resolveColor(context, R.color.z, secondaryColor)
    protected open val checkedThumbColor: Int = resolveColor(context, R.color.w, secondaryColor)
    protected open val uncheckedThumbColor: Int = resolveColor(context, R.color.A, secondaryColor)
    protected open val checkedTintColor: Int = resolveColor(context, R.color.y, secondaryColor)
    protected open val uncheckedTintColor: Int = resolveColor(context, R.color.B, darkGray)

    /**
     * Resolves a color with a fallback chain:
     * 1. The cached color stored under the key of the base color resource
     * 2. The provided override
     * 3. The base color resource itself
     *
     * @param context Android context for color resolution
     * @param baseColorResourceId Resource ID of the base color
     * @param colorOverride Override color, or null if not set
     * @return Resolved color integer
     */
    protected fun resolveColor(context: Context, baseColorResourceId: Int, colorOverride: Int?): Int {
        // Example: if no color is cached under the resource's name and secondaryColor is
        // 0xFF336699, color becomes 0xFF336699; if both are null, the next line falls back to the
        // resource color.
        val color = Theme.getCachedColor(context, Theme.getResourceName(baseColorResourceId), false) ?: colorOverride

        return color ?: Theme.getColor(context, baseColorResourceId)
    }

    override fun getGradientBackground(context: Context): android.graphics.drawable.Drawable {
        // A new drawable is loaded on each call and its gradient colors are replaced by the start
        // and end colors. The hard cast throws if the resource is missing or is not a
        // GradientDrawable, instead of returning null.
        val gradientDrawable =
            ContextCompat.getDrawable(context, R.drawable.c) as android.graphics.drawable.GradientDrawable

        gradientDrawable.colors = intArrayOf(
            gradientStartColor,
            gradientEndColor
        )

        return gradientDrawable
    }

    override fun getTrackColorStateList(): ColorStateList {
        // ColorStateList uses the first spec that matches the view's state, so checked is listed
        // first; the negated attribute matches any state without state_checked.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked), // Checked state
                intArrayOf(-android.R.attr.state_checked)  // Unchecked state
            ),
            intArrayOf(
                checkedTrackColor,
                uncheckedTrackColor
            )
        )
    }

    /**
     * The thumb takes checkedTintColor and uncheckedTintColor, so overriding those two properties
     * changes the thumb.
     */
    override fun getThumbColorStateList(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked), // Checked state
                intArrayOf(-android.R.attr.state_checked)  // Unchecked state
            ),
            intArrayOf(
                checkedTintColor,
                uncheckedTintColor
            )
        )
    }

    override fun getBaseTextColor() = baseTextColor

    override fun getSelectedTextColor() = selectedTextColor

    override fun getHeaderColor() = headerColor

    override fun getHintColor() = hintColor

    override fun getDisabledColor() = disabledColor

    override fun getCheckedTextColor() = checkedTextColor

    override fun getLightGrayColor() = lightGrayColor

    override fun getIconColor() = iconColor

    override fun getBackgroundDrawable(context: Context): android.graphics.drawable.Drawable? {
        // Returns null when the resource can't be loaded; otherwise the drawable gets
        // normalTintColor as an SRC_IN color filter through applyTint.
        return ContextCompat.getDrawable(context, R.drawable.k)?.also {
            applyTint(it, normalTintColor)
        }
    }

    override fun getLayeredDrawable(context: Context): android.graphics.drawable.Drawable? {
        val background = getBackgroundDrawable(context)
        val iconDrawable = ContextCompat.getDrawable(context, R.drawable.l)
        iconDrawable?.let { applyTint(it, pressedTintColor) }

        // Both layers must load, or the whole result is null. The background layer comes from a
        // second getBackgroundDrawable call, which is tinted the same way.
        return if (background != null && iconDrawable != null) {
            LayerDrawable(arrayOf(getBackgroundDrawable(context), iconDrawable))
        } else null
    }

    override fun getStrokeStateDrawable(context: Context): android.graphics.drawable.Drawable? {
        val resourceId = R.drawable.a
        // mutate() gives each copy its own state, so the pressed and unpressed copies of the same
        // resource don't share stroke or filter changes. The M layer gets a 1-pixel stroke only if
        // it is a GradientDrawable, and the L layer is tinted if it exists.
        val pressed = (ContextCompat.getDrawable(context, resourceId)?.mutate() as? LayerDrawable)?.apply {
            (findDrawableByLayerId(R.id.M) as? GradientDrawable)?.setStroke(1, pressedStrokeColor)
            findDrawableByLayerId(R.id.L)?.let { applyTint(it, pressedStrokeColor) }
        }

        val unpressed = (ContextCompat.getDrawable(context, resourceId)?.mutate() as? LayerDrawable)?.apply {
            (findDrawableByLayerId(R.id.M) as? GradientDrawable)?.setStroke(1, unpressedStrokeColor)
            findDrawableByLayerId(R.id.L)?.let { applyTint(it, unpressedTintColor) }
        }

        // An empty state set matches every state, so it must be added after the pressed entry, or
        // it would always be chosen. If a load or cast fails, null is added for that state.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(IntArray(0), unpressed)
        }
    }

    override fun getIconDrawable(context: Context): android.graphics.drawable.Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.b)?.let {
            // The drawable is wrapped before DrawableCompat.setTint so the tint goes through the
            // compat path; a missing resource makes the whole result null.
            DrawableCompat.wrap(it)
        }?.also {
            it.let { drawable ->
                DrawableCompat.setTint(drawable, iconTintColor)
            }
        }
    }

    override fun getCheckIconDrawable(context: Context): android.graphics.drawable.Drawable {
        // A missing icon only leaves null in its state entry. The StateListDrawable itself is
        // always returned, so this method never returns null.
        val checkedIcon = ContextCompat.getDrawable(context, R.drawable.f)?.apply {
            setTint(checkedIconColor)
        }
        val uncheckedIcon = ContextCompat.getDrawable(context, R.drawable.e)?.apply {
            setTint(uncheckedIconColor)
        }

        return StateListDrawable().apply {
            // The checked entry must come before the catch-all empty state, for the same
            // first-match reason as in getStrokeStateDrawable.
            addState(intArrayOf(android.R.attr.state_checked), checkedIcon)
            addState(IntArray(0), uncheckedIcon)
        }
    }

    override fun getCheckStateColorList(): ColorStateList {
        // Checked maps to checkedThumbColor and unchecked maps to uncheckedTrackColor, so these
        // two properties drive the check-state colors.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked), // Checked state
                intArrayOf(-android.R.attr.state_checked)  // Unchecked state
            ),
            intArrayOf(
                checkedThumbColor,
                uncheckedTrackColor
            )
        )
    }

    fun applyTint(drawable: android.graphics.drawable.Drawable, color: Int) {
        // BlendModeColorFilter exists only from API 29 (Q); earlier versions use the deprecated
        // PorterDuff overload. SRC_IN keeps the drawable's alpha and replaces its color, so shapes
        // stay and only their color changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun getOutlineColor() = outlineColor

    override fun getTintColor() = tintColor
}
