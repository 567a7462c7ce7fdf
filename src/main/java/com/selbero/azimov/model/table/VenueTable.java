package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * The venue table
 */
public final class VenueTable {

    private VenueTable() {
    }

    /**
     * Columns of the venue table
     *
     */
    public static final class VenueColumns implements BaseColumns {
        /**
         * Uses the table-qualified name so it stays unambiguous in joined queries.
         */
        public static final Object DETAILS_DISPLAY_TYPE = "venue.details_display_type";
    }
}
