/*
 * Supplies an SQL column expression listing the category ids linked to an event.
 */
package com.pritelor.library.feature.schedule.data.local

public object EventEventCategoryLinksTable {

    public val eventCategoriesSubquery: String
        get() {
            // Correlated on event.serial, so the outer query must select from event; yields a
            // comma-joined string named event_categories, or NULL without links.
            return "(SELECT Group_concat(event_event_category_links.event_category, \",\") FROM " +
                "event_event_category_links WHERE event.serial = " +
                "event_event_category_links.event) AS event_categories"
        }
}
