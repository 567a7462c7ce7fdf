package com.pritelor.library.feature.schedule.data.local

public object EventCategoryTable {

    /**
     * This is used to match as selected column types from a sql query
     */
    public object AllCategories {
        /**
         * Array order fixes result column positions: serial, name, sort_order, parent_ref.
         */
        public val columns: Array<String> = arrayOf(
            "event_category.serial",
            "event_category.name",
            "event_category.sort_order",
            "event_category.parent_ref"
        )
    }
}
