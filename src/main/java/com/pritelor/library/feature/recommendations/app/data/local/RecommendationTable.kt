/*
 * Defines the name, column names and creation SQL of the recommendations table in the user
 * database, and exposes them to the user database through the UserSqlTable object. A row is
 * identified by source, object id, object type and subtype, so inserting a recommendation for the
 * same source and object again overwrites the earlier row. The projection fixes the order in which
 * the columns are read.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import com.selbero.azimov.model.userData.UserSqlTable

/**
 * The "recommendations" table of the user database.
 */
object RecommendationTable {
    const val TABLE_NAME = "recommendations"

    /**
     * Gives callers access to the column names through the table object, as in
     * RecommendationTable.columns.SOURCE.
     */
    val columns = Columns

    object Columns {
        const val SOURCE = "source"
        const val OBJECT_ID = "object_id"
        const val OBJECT_TYPE = "object_type"
        const val OBJECT_SUBTYPE = "object_subtype"
        const val RECOMMENDATION_TYPE = "recommendation_type"
        const val PHRASE = "phrase"
        const val RECOMMENDATION_IDS = "recommendation_ids"

        /**
         * DatabaseRecommendationsLocalStore reads the columns by these positions (1 to 6).
         */
        val projection = arrayOf(
            SOURCE,
            OBJECT_ID,
            OBJECT_TYPE,
            OBJECT_SUBTYPE,
            RECOMMENDATION_TYPE,
            PHRASE,
            RECOMMENDATION_IDS
        )
    }

    /**
     * A recommendation is unique per source and object, so saving it again replaces the row.
     */
    val TABLE: UserSqlTable = object : UserSqlTable {
        override fun getCreateSql(): String =
            "CREATE TABLE $TABLE_NAME (" +
                "${Columns.SOURCE} TEXT NOT NULL, " +
                "${Columns.OBJECT_ID} TEXT NOT NULL, " +
                "${Columns.OBJECT_TYPE} TEXT NOT NULL, " +
                "${Columns.OBJECT_SUBTYPE} TEXT, " +
                "${Columns.RECOMMENDATION_TYPE} TEXT, " +
                "${Columns.PHRASE} TEXT, " +
                "${Columns.RECOMMENDATION_IDS} TEXT, " +
                "UNIQUE (${Columns.SOURCE}, ${Columns.OBJECT_ID}, ${Columns.OBJECT_TYPE}, ${Columns.OBJECT_SUBTYPE}) ON CONFLICT REPLACE)"

        // The table stays at version 0, so there are no upgrade statements for any earlier
        // version.
        override fun getUpgradeSql(fromVersion: Int): List<String> = emptyList()

        override fun getTableName(): String = TABLE_NAME

        override fun getVersion(): Int = 0
    }
}
