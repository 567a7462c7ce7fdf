/*
 * Supplies the meeting accent color by resolving R.color.accent through Theme.getColor; the class
 * is open so subclasses can override it.
 */
package com.pritelor.library.feature.meetings.view.theme

import android.content.Context
import com.pritelor.library.feature.meetings.R
import com.selbero.azimov.model.Theme

/**
 * Default implementation of [MeetingTheme].
 */
open class DefaultMeetingTheme: MeetingTheme {

    override fun getAccentColor(context: Context): Int {
        return Theme.getColor(context, R.color.accent)
    }

}
