package com.pritelor.library.feature.schedule.data.local

public object DataExtensionTable {

    /**
     * This is used to match as selected column types from a sql query
     */

    public object AllExtraData {
        /**
         * Array order fixes result column positions: serial_ref, key, then value.
         */
        public val columns: Array<String> = arrayOf(
            "data_extensions.serial_ref",
            "data_extensions.key",
            "data_extensions.value"
        )
    }

}
