/*
 * Maps a navigation URI to a ScheduleInitializer; DefaultScheduleNavParser reads only the page
 * parameter.
 */
package com.pritelor.library.feature.schedule.view.init

import android.net.Uri

interface ScheduleNavParser {

    fun parse(uri: Uri): ScheduleInitializer
}
