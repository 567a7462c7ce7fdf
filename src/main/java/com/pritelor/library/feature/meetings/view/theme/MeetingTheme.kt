package com.pritelor.library.feature.meetings.view.theme

import android.content.Context

/**
 * Defines the theme for scheduled meeting rendering.
 */
interface MeetingTheme {

    /**
     * Returns the accent color.
     */
    fun getAccentColor(context: Context): Int

}
