/*
 * Supplies the rich push message theme color, resolving the X0 color resource through Theme on
 * every read.
 */
package com.pritelor.push.messages.view.theme

import android.content.Context
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

/**
 * Default rich message push theme
 */
class DefaultRichPushMessageTheme(private val context: Context) :
    RichPushMessageTheme {

    override val themeColor: Int
        get() = Theme.getColor(context, R.color.X0)

}
