/*
 * Names the meeting table and its columns for the SQL built in this package. Meetings are keyed by
 * the _id serial and matched by original id. AllMeetings pairs a read projection with column
 * positions that must stay in step with it.
 */
package com.pritelor.library.feature.meetings.data.local

internal object MeetingTable {
    const val MEETING_TABLE = "meeting"

    object Meta {
        const val SERIAL = "_id"
        const val ORIGINAL_ID = "original_id"
        /**
         * Selection that matches one meeting by original id; callers pass the external id as the
         * single argument.
         */
        const val WHERE_UPDATE_ORIGINAL_ID = "$ORIGINAL_ID=?"
    }

    object Fields {
        const val NAME = "name"
        const val START = "start_time"
        const val END = "end_time"
        const val LOCATION = "location"
        const val COLOR = "color"
        const val TOP_RIGHT_IMAGE = "top_right_image"
        const val DESCRIPTION = "description"
    }

    object AllMeetings {
        /**
         * Each column is qualified with the table name, so the names stay unambiguous in joined
         * queries.
         */
        val PROJECTION =
            arrayOf(
                "$MEETING_TABLE.${Meta.ORIGINAL_ID}",
                "$MEETING_TABLE.${Fields.NAME}",
                "$MEETING_TABLE.${Fields.START}",
                "$MEETING_TABLE.${Fields.END}",
                "$MEETING_TABLE.${Fields.LOCATION}"
            )

        // Column positions within PROJECTION
        object Index {
            // readMeeting reads columns by these positions. Reordering PROJECTION means updating
            // these constants too; for example, START is 2 because start_time is the third entry.
            const val ORIGINAL_ID = 0
            const val NAME = 1
            const val START = 2
            const val END = 3
            const val LOCATION = 4
        }
    }
}
