/*
 * Describes the survey_item SQLite table for the UserSqlTable contract: its name, schema version
 * 0, its creation SQL and no upgrade statements. Each column has a name constant and an index
 * constant, and each index is that column's position in COLUMNS, which the cursor reader depends
 * on. Every item row points to a survey row through survey_id.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

internal object SurveyItemTable : UserSqlTable {
    /**
     * TABLE_NAME must stay declared above CREATE_SQL. Object properties initialize top to bottom,
     * and CREATE_SQL reads this value through getTableName().
     */
    val TABLE_NAME = "survey_item"
    override fun getTableName(): String
        = TABLE_NAME
    override fun getVersion(): Int = 0

    val ID_COLUMN = "id"
    val ID_INDEX = 0
    val TITLE_COLUMN = "title"
    val TITLE_INDEX = 1
    val TYPE_COLUMN = "type"
    val TYPE_INDEX = 2
    val QUESTION_TYPE_COLUMN = "question_type"
    val QUESTION_TYPE_INDEX = 3
    val ACTIVE_COLUMN = "active"
    val ACTIVE_INDEX = 4
    val POSITION_COLUMN = "position"
    val POSITION_INDEX = 5
    val EXTERNAL_ID_COLUMN = "external_id"
    val EXTERNAL_ID_INDEX = 6
    val SURVEY_ID_COLUMN = "survey_id"
    val SURVEY_ID_INDEX = 7
    val OPTIONS_COLUMN = "options"
    val OPTIONS_INDEX = 8
    val PARAMETERS_COLUMN = "parameters"
    val PARAMETERS_INDEX = 9

    val COLUMNS = arrayOf(
        ID_COLUMN, TITLE_COLUMN, TYPE_COLUMN,
        QUESTION_TYPE_COLUMN, ACTIVE_COLUMN, POSITION_COLUMN, EXTERNAL_ID_COLUMN,
        SURVEY_ID_COLUMN, OPTIONS_COLUMN, PARAMETERS_COLUMN
    )


    /**
     * ON DELETE CASCADE on survey_id removes a survey's items when the survey row is deleted,
     * provided SQLite foreign-key enforcement is on. Title, type, active, position and survey_id
     * may not be NULL.
     */
    private val CREATE_SQL = """
        CREATE TABLE "$tableName" (
        "$ID_COLUMN" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$TITLE_COLUMN" TEXT NOT NULL,
        "$TYPE_COLUMN" TEXT NOT NULL,
        "$QUESTION_TYPE_COLUMN" TEXT DEFAULT NULL,
        "$ACTIVE_COLUMN" INTEGER NOT NULL,
        "$POSITION_COLUMN" INTEGER NOT NULL,
        "$EXTERNAL_ID_COLUMN" TEXT DEFAULT NULL,
        "$SURVEY_ID_COLUMN" TEXT REFERENCES "${SurveyTable.tableName}"("${SurveyTable.ID_COLUMN}") ON DELETE CASCADE NOT NULL,
        "$OPTIONS_COLUMN" TEXT DEFAULT NULL,
        "$PARAMETERS_COLUMN" TEXT DEFAULT NULL
        );
        """.trimIndentNewline()

    /**
     * Returns null for every old version, so no upgrade statements are offered.
     */
    override fun getUpgradeSql(oldVersion: Int): List<String>? {
        return null
    }

    override fun getCreateSql(): String
        = CREATE_SQL
}
