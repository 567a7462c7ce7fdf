/*
 * Describes the survey SQLite table for the UserSqlTable contract, with a name constant and an
 * index constant for each column. Each index constant is the position of the matching entry in
 * COLUMNS, and cursorToSurvey reads by those positions. The table is created at version 0 and
 * supplies no upgrade statements.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

internal object SurveyTable : UserSqlTable {
    override fun getTableName(): String = "survey"
    override fun getVersion(): Int = 0

    const val ID_COLUMN = "id"
    const val TITLE_COLUMN = "title"
    const val ACTIVE_COLUMN = "active"
    const val EXTERNAL_ID_COLUMN = "external_id"
    const val VERSION_COLUMN = "version"
    const val TYPE_COLUMN = "type"
    const val LINK_TYPE_COLUMN = "link_type"
    const val LINK_PARENT_COLUMN = "link_parent"
    const val VISIBLE_COLUMN = "visible"

    const val ID_INDEX = 0
    const val TITLE_INDEX = 1
    const val ACTIVE_INDEX = 2
    const val EXTERNAL_ID_INDEX = 3
    const val VERSION_INDEX = 4
    const val TYPE_INDEX = 5
    const val LINK_TYPE_INDEX = 6
    const val LINK_PARENT_INDEX = 7
    const val VISIBLE_INDEX = 8

    /**
     * Each name is prefixed with the table name, so the projection stays unambiguous if a query
     * joins survey_item, which also has id, title, type, active and external_id columns.
     */
    val COLUMNS = arrayOf(
        "$tableName.$ID_COLUMN", "$tableName.$TITLE_COLUMN", "$tableName.$ACTIVE_COLUMN",
        "$tableName.$EXTERNAL_ID_COLUMN", "$tableName.$VERSION_COLUMN", "$tableName.$TYPE_COLUMN",
        "$tableName.$LINK_TYPE_COLUMN", "$tableName.$LINK_PARENT_COLUMN", "$tableName.$VISIBLE_COLUMN"
    )

    /**
     * Here tableName resolves to getTableName(). Active and visible are NOT NULL integers that
     * hold the output of booleanToInt.
     */
    private val CREATE_SQL = """
        CREATE TABLE '$tableName' (
        '$ID_COLUMN' TEXT PRIMARY KEY NOT NULL UNIQUE,
        '$TITLE_COLUMN' TEXT NOT NULL,
        '$ACTIVE_COLUMN' INTEGER NOT NULL,
        '$EXTERNAL_ID_COLUMN' TEXT DEFAULT NULL,
        '$VERSION_COLUMN' TEXT NOT NULL,
        '$TYPE_COLUMN' TEXT NOT NULL,
        '$LINK_TYPE_COLUMN' TEXT NOT NULL,
        '$LINK_PARENT_COLUMN' TEXT DEFAULT NULL,
        '$VISIBLE_COLUMN' INTEGER NOT NULL
        );
        """.trimIndentNewline()

    override fun getUpgradeSql(oldVersion: Int): List<String>? {
        return null
    }

    override fun getCreateSql(): String
        = CREATE_SQL

}
