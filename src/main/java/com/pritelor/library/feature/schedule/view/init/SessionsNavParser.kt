/*
 * Maps a navigation URI to a SessionsFilter, which SessionsFragment applies to its view model.
 */
package com.pritelor.library.feature.schedule.view.init

import android.net.Uri
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter

interface SessionsNavParser {

    fun parse(uri: Uri): SessionsFilter
}
