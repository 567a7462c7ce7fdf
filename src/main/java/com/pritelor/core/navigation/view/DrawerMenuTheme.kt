/*
 * Reads the drawer's text and header styling, divider drawable and image-hiding flag from Theme
 * once, when the object is built. The values are exposed as read-only properties for the view and
 * the view holders that receive this theme.
 */
package com.pritelor.core.navigation.view

import android.content.Context
import android.graphics.drawable.Drawable
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

class DrawerMenuTheme(context: Context) {

    /**
     * Text color
     */
    val textColor = Theme.getColor(context, R.color.menudrawer_text_color)

    /**
     * Text size
     */
    val textSize = Theme.getDimensionFallback("menudrawer_textSize", R.dimen.menudrawer_text_size)

    /**
     * Text uppercase
     */
    val isTextUppercase = Theme.getIntFromResource("menudrawer_textUppercase", R.integer.menudrawer_text_uppercase) == 1

    /**
     * Header color
     */
    val headerColor = Theme.getColor(context, R.color.menudrawer_header_text_color)

    /**
     * Header text size
     */
    val headerTextSize = Theme.getDimensionFallback("menudrawer_header_textSize", R.dimen.menudrawer_header_text_size)

    /**
     * As with isTextUppercase, only the integer 1 turns uppercase on; 0 or any other value leaves
     * it off.
     */
    val isHeaderTextUppercase = Theme.getIntFromResource("menudrawer_header_textUppercase", R.integer.menudrawer_header_text_uppercase) == 1

    /**
     * Divider drawable between menu items
     */
    val background: Drawable? = Theme.DrawableBuilder.create(context)
            .apply { setResource(R.color.menudrawer_divider) }
            .build()

    /**
     * The side_menu_hide_image boolean resource is passed to Theme.getFlag as its second argument.
     */
    val isHideImage = Theme.getFlag("side_menu_hide_image", context.resources.getBoolean(R.bool.side_menu_hide_image))
}
