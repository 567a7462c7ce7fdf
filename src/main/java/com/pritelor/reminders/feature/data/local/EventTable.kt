package com.pritelor.reminders.feature.data.local

object EventTable {
    /**
     * Columns are qualified with the table name, so they stay unambiguous in joined queries.
     */
    object AllEvents {
        /**
         * Array of columns that we pull out of the event table in the database when using this mapping.
         */
        val columns = arrayOf(
            "event.serial",
            "event.name",
            "event.time_start"
        )
    }

}
