/*
 * Defines the schema of the link table, which ties a survey to an object id and object type with
 * an active flag.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

object LinkTable : UserSqlTable {

    override fun getTableName() = "link"

    /**
     * Shorthand for the table name, for use in queries.
     */
    val table: String
        get() = tableName

    val idColumn = "id"
    val surveyIdColumn = "survey_id"
    val activeColumn = "active"
    val objectIdColumn = "object_id"
    val objectTypeColumn = "object_type"

    /**
     * survey_id references survey.id with ON DELETE CASCADE, so a survey's links are deleted with
     * it; active is stored as an INTEGER.
     */
    override fun getCreateSql(): String = """
        CREATE TABLE "$tableName" (
        "$idColumn" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$surveyIdColumn" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$activeColumn" INTEGER NOT NULL,
        "$objectIdColumn" TEXT NOT NULL,
        "$objectTypeColumn" TEXT NOT NULL
        );
        """.trimIndentNewline()

    /**
     * Supplies no upgrade statements (null) and reports schema version 0.
     */
    override fun getUpgradeSql(oldVersion: Int): MutableList<String>? = null

    override fun getVersion(): Int = 0
}
