/*
 * Names the SQL result columns used to read events, mixing event fields, the venue name and two
 * subquery columns that carry category ids.
 */
package com.pritelor.library.feature.schedule.data.local

public object EventTable {

    /**
     * This is used to match as selected column types from a sql query
     */
    public object AllEvents {
        /**
         * Two entries are full subquery expressions with aliases, not plain columns, and
         * "venue.name" needs the outer query to join venue.
         */
        public val columns: Array<String> = arrayOf(
            "event.serial",
            "event.name",
            "event.time_start",
            "event.time_stop",
            "venue.name",
            "event.picture_url",
            "event.subtitle",
            EventTable.Columns.eventCategoriesColumn,
            EventTable.Columns.venueCategoriesColumn,
            "event.time_display"
        )
    }

    /**
     * Both values reuse the subquery strings from the link-table objects, so changing those
     * changes these columns.
     */
    public object Columns {

        public val eventCategoriesColumn: String =
            EventEventCategoryLinksTable.eventCategoriesSubquery

        public val venueCategoriesColumn: String =
            VenueVenueCategoryLinksTable.venueCategoriesSubquery
    }
}
