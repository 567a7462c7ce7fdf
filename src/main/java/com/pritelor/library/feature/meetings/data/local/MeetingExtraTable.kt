/*
 * Names the meeting_extra table, its columns and a table-qualified projection for reading
 * extension rows. Each row holds one key/value entry with a title, subtitle and picture URL, tied
 * to a meeting through its serial.
 */
package com.pritelor.library.feature.meetings.data.local

public object MeetingExtraTable {
    public const val MEETING_EXTRA_TABLE: String = "meeting_extra"

    public object Meta {
        /**
         * Holds the owning meeting's _id; the save path deletes and reinserts rows per serial.
         */
        public const val SERIAL: String = "serial"
    }

    public object Fields {
        public const val KEY: String = "key"
        public const val VALUE: String = "value"
        public const val TITLE: String = "title"
        public const val SUBTITLE: String = "subtitle"
        public const val PICTURE_URL: String = "picture_url"
    }

    /**
     * Readers fetch these columns by position, with serial at 0 and picture_url at 5, so the order
     * must not change without updating them.
     */
    public val PROJECTION: Array<String> =
        arrayOf(
            "$MEETING_EXTRA_TABLE.${Meta.SERIAL}",
            "$MEETING_EXTRA_TABLE.${Fields.KEY}",
            "$MEETING_EXTRA_TABLE.${Fields.VALUE}",
            "$MEETING_EXTRA_TABLE.${Fields.TITLE}",
            "$MEETING_EXTRA_TABLE.${Fields.SUBTITLE}",
            "$MEETING_EXTRA_TABLE.${Fields.PICTURE_URL}"
        )
}
