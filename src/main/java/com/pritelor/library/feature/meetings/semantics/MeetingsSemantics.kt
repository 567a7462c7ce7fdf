package com.pritelor.library.feature.meetings.semantics

/** Semantics strings used by the meetings feature. */
interface MeetingsSemantics {
    /** Text displayed in the top right corner. */
    val topRightText: String
}
