/*
 * Declares the answer_survey table, which holds the submitted flag for an answer set. The UNIQUE
 * answer_set_id allows at most one such row per set.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

internal object AnswerSurveyTable : UserSqlTable {

    override fun getTableName() = "answer_survey"

    override fun getVersion() = 0

    override fun getCreateSql() = CREATE_TABLE_SQL

    override fun getUpgradeSql(version: Int): List<String>? = null

    val columns: Array<String>
        get() = COLUMNS

    /**
     * The table prefix keeps these names distinct from other tables' id columns when queries join
     * them.
     */
    private val COLUMNS = arrayOf(
        "answer_survey.id",
        "answer_survey.answer_set_id",
        "answer_survey.submitted"
    )

    /**
     * A new row counts as not submitted. It is deleted when its answer set is deleted.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE "answer_survey" (
        "id" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "answer_set_id" INTEGER REFERENCES "answer_set"("id") ON DELETE CASCADE NOT NULL UNIQUE,
        "submitted" INTEGER DEFAULT 0 NOT NULL
        );""".trimIndentNewline()
}
