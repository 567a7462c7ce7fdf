/*
 * Supplies an SQL column expression listing the category ids linked to an event's venue.
 */
package com.pritelor.library.feature.schedule.data.local

public object VenueVenueCategoryLinksTable {

    public val venueCategoriesSubquery: String
        get() {
            // Correlated on event.venue, so the outer query must select from event; yields a
            // comma-joined string named venue_categories, or NULL without links.
            return "(SELECT Group_concat(venue_venue_category_links.venue_category, \",\") FROM " +
                "venue_venue_category_links WHERE event.venue = " +
                "venue_venue_category_links.venue) AS venue_categories"
        }
}
