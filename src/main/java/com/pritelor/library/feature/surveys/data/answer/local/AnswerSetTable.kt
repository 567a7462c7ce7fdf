/*
 * Declares the answer_set table. It has one row for each survey combined with its linked event,
 * session and entity values. Answer rows and the submitted flag refer to it by id and are deleted
 * along with it.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.model.userData.UserSqlTable

internal object AnswerSetTable : UserSqlTable {

    override fun getTableName() = "answer_set"

    /**
     * At version 0 with no upgrade statements, the table is only ever created from
     * CREATE_TABLE_SQL.
     */
    override fun getVersion() = 0

    override fun getCreateSql() = CREATE_TABLE_SQL

    override fun getUpgradeSql(version: Int): List<String>? = null

    /**
     * These names are unqualified, so they only stay unambiguous in queries on this table alone.
     */
    val columns: Array<String>
        get() = COLUMNS

    private val COLUMNS = arrayOf(
        "id",
        "survey_id",
        "event_code",
        "session_id",
        "session_category_id",
        "entity_id",
        "entity_category_id"
    )

    /**
     * The link columns are NOT NULL with a default of '', so a missing link compares equal under
     * the UNIQUE constraint. Two sets for the same survey with the same links therefore conflict.
     * Deleting the survey removes its sets.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE "answer_set" (
        "id" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "survey_id" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "event_code" TEXT NOT NULL DEFAULT '',
        "session_id" INTEGER  NOT NULL DEFAULT '',
        "session_category_id" INTEGER  NOT NULL DEFAULT '',
        "entity_id" INTEGER  NOT NULL DEFAULT '',
        "entity_category_id" INTEGER NOT NULL DEFAULT '',
        CONSTRAINT answer_set_linked UNIQUE ("survey_id", "event_code", "session_id", "session_category_id", "entity_id", "entity_category_id")
        );""".trimIndentNewline()
}
