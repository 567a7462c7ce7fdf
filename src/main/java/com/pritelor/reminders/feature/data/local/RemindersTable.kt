/*
 * Defines the reminders table in the user database. It has one row per type and id pair with an
 * integer status, sits at schema version 0 and has no upgrade steps.
 */
package com.pritelor.reminders.feature.data.local

import com.selbero.azimov.model.userData.UserSqlTable

object RemindersTable : UserSqlTable {
    val columns = arrayOf("id", "type", "status")

    override fun getTableName(): String = "reminders"

    override fun getVersion(): Int = 0

    override fun getCreateSql(): String {
        // After trimMargin, newlines become spaces, so the statement runs as a single line.
        return """CREATE TABLE reminders (
            |'id' TEXT,
            |'type' TEXT,
            |'status' INTEGER,
            |PRIMARY KEY ("type", "id"))
            |""".trimMargin().replace('\n', ' ')
    }

    override fun getUpgradeSql(oldVersion: Int): List<String> = mutableListOf()
}
