/*
 * Builds a schedule initializer from the URI's "page" query parameter, which is null when the
 * parameter is absent.
 */
package com.pritelor.library.feature.schedule.view.init

import android.net.Uri

class DefaultScheduleNavParser : ScheduleNavParser {
    override fun parse(uri: Uri): ScheduleInitializer {
        val page = uri.getQueryParameter("page")
        return DefaultScheduleInitializer(page)
    }
}
