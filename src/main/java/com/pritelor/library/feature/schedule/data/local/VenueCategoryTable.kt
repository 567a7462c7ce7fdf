package com.pritelor.library.feature.schedule.data.local

public object VenueCategoryTable {

    /**
     * This is used to match as selected column types from a sql query
     */
    public object AllCategories {
        public val columns: Array<String> = arrayOf(
            "venue_category.serial",
            "venue_category.name",
            "venue_category.sort_order",
            "venue_category.parent_ref"
        )
    }
}
