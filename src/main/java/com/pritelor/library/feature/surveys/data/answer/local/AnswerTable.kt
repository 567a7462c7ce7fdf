/*
 * Declares the answer table. It holds one row for each answered survey item within an answer set.
 * The type and value text pair is written by Answer.toContentValues and read back by
 * Cursor.toAnswer.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

internal object AnswerTable : UserSqlTable {

    override fun getTableName() = "answer"

    override fun getVersion() = 0

    override fun getCreateSql() = CREATE_TABLE_SQL

    override fun getUpgradeSql(version: Int): List<String>? = null

    val columns: Array<String>
        get() = COLUMNS

    /**
     * The order matters, because toAnswer reads the row by position.
     */
    private val COLUMNS = arrayOf(
        "id",
        "answer_id",
        "answer_set_id",
        "survey_item_id",
        "type",
        "value"
    )

    /**
     * The UNIQUE constraint allows one answer per survey item in each set, so a second insert for
     * the same item conflicts. The row is removed when its set or its survey item is deleted.
     * value may be NULL, and toAnswer skips such rows.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE "answer" (
        "id" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "answer_id" TEXT DEFAULT NULL,
        "answer_set_id" INTEGER NOT NULL REFERENCES "answer_set"("id") ON DELETE CASCADE,
        "survey_item_id" TEXT NOT NULL REFERENCES "${SurveyItemTable.tableName}"("${SurveyItemTable.ID_COLUMN}") ON DELETE CASCADE,
        "type" TEXT NOT NULL,
        "value" TEXT DEFAULT NULL,
        CONSTRAINT answer_set_survey_item UNIQUE ("answer_set_id", "survey_item_id")
        );""".trimIndentNewline()
}
