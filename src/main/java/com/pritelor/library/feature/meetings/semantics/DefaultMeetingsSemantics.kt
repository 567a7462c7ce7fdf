/*
 * Supplies the meetings top-right label text through Settings, passing both a settings key and a
 * string resource; the value is fetched anew on each read.
 */
package com.pritelor.library.feature.meetings.semantics

import com.pritelor.library.feature.meetings.R
import com.selbero.azimov.Settings

/** systems default impl of [MeetingsSemantics]. */
class DefaultMeetingsSemantics : MeetingsSemantics {

    override val topRightText: String
        get() = Settings.getStringOrDefaultResource(
            "SEMANTICS_meetings_top_right_text",
            R.string.meetings_top_right_text
        )
}
