/*
 * Extracts the event title from app info, or an empty string when the event or its title is null.
 */
package com.pritelor.auth.view

import com.pritelor.core.model.AppInfo
import io.reactivex.functions.Function

internal object EventTitleMapper : Function<AppInfo, String> {
    override fun apply(it: AppInfo) = it.event?.title ?: ""
}
