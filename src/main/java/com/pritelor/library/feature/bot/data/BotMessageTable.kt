/*
 * Defines the bot_message table at schema version 3 and the statements that bring older versions
 * up to it. Version 0 is dropped and recreated. Versions 1 and 2 are renamed to a _TMP copy, the
 * new schema is created, the shared columns are copied across and the copy is dropped. Any other
 * old version gets null.
 */
package com.pritelor.library.feature.bot.data

import com.selbero.azimov.model.userData.UserSqlTable

object BotMessageTable : UserSqlTable {
    override fun getVersion(): Int = 3
    override fun getTableName(): String = "bot_message"

    /**
     * The SQL refers to columns by index, so reordering this array changes every statement.
     */
    @JvmField
    val columnNames = arrayOf(
        "id",
        "guid",
        "request_status",
        "type",
        "intent",
        "received_timestamp",
        "sent_timestamp",
        "recipient_id",
        "sender_id",
        "text",
        "data",
        "conversation_id",
        "context",
        "additional_content"
    )

    /**
     * guid is UNIQUE, so a second row with the same hashed key is rejected.
     */
    override fun getCreateSql() = normalizeSql(
        """
            CREATE TABLE "$tableName" (
            "${columnNames[0]}" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
            "${columnNames[1]}" TEXT NOT NULL UNIQUE,
            "${columnNames[2]}" TEXT NOT NULL,
            "${columnNames[3]}" TEXT,
            "${columnNames[4]}" TEXT,
            "${columnNames[5]}" TEXT,
            "${columnNames[6]}" TEXT,
            "${columnNames[7]}" TEXT NOT NULL,
            "${columnNames[8]}" TEXT NOT NULL,
            "${columnNames[9]}" TEXT NOT NULL,
            "${columnNames[10]}" TEXT,
            "${columnNames[11]}" TEXT DEFAULT NULL,
            "${columnNames[12]}" TEXT DEFAULT NULL,
            "${columnNames[13]}" TEXT DEFAULT NULL
            )"""
    )

    /**
     * Discards all stored rows.
     */
    private fun recreateStatements(): MutableList<String> {
        val sqlList = mutableListOf<String>()
        sqlList.add("DROP TABLE '$tableName'")
        sqlList.add(getCreateSql())
        return sqlList
    }

    /**
     * Order matters: the rename frees the table name for the new schema, the insert reads from
     * _TMP, and _TMP is dropped only after the copy.
     */
    private fun buildMigration(insertStatement: String): MutableList<String> {
        val sqlList = mutableListOf<String>()
        sqlList.add("ALTER TABLE '$tableName' RENAME TO '${tableName}_TMP'")
        sqlList.add(getCreateSql())
        sqlList.add(insertStatement)
        sqlList.add("DROP TABLE '${tableName}_TMP'")
        return sqlList
    }

    /**
     * For example, oldVersion 2 gives rename, create, a copy of 13 columns, then drop.
     */
    override fun getUpgradeSql(oldVersion: Int): List<String>? = when (oldVersion) {
        0 -> recreateStatements()
        1 -> upgradeFromVersion1()
        2 -> upgradeFromVersion2()
        else -> null
    }

    /**
     * Version 1 tables end at data, so 11 columns are copied; the last three take their NULL
     * defaults.
     */
    private fun upgradeFromVersion1(): List<String>? {
        val insertStatement = normalizeSql(
            """
            INSERT INTO "${tableName}" ("${columnNames[0]}", "${columnNames[1]}", "${columnNames[2]}", "${columnNames[3]}",
            "${columnNames[4]}", "${columnNames[5]}", "${columnNames[6]}", "${columnNames[7]}", "${columnNames[8]}",
            "${columnNames[9]}", "${columnNames[10]}")
            SELECT "${columnNames[0]}", "${columnNames[1]}", "${columnNames[2]}", "${columnNames[3]}", "${columnNames[4]}",
            "${columnNames[5]}", "${columnNames[6]}", "${columnNames[7]}", "${columnNames[8]}", "${columnNames[9]}",
            "${columnNames[10]}" FROM "${tableName}_TMP"
            """
        )
        return buildMigration(insertStatement)
    }

    /**
     * Version 2 lacks additional_content, so 13 columns are copied and that one defaults to NULL.
     */
    private fun upgradeFromVersion2(): List<String>? {
        val insertStatement = normalizeSql(
            """
            INSERT INTO "${tableName}" ("${columnNames[0]}", "${columnNames[1]}", "${columnNames[2]}", "${columnNames[3]}",
            "${columnNames[4]}", "${columnNames[5]}", "${columnNames[6]}", "${columnNames[7]}", "${columnNames[8]}",
            "${columnNames[9]}", "${columnNames[10]}", "${columnNames[11]}", "${columnNames[12]}")
            SELECT "${columnNames[0]}", "${columnNames[1]}", "${columnNames[2]}", "${columnNames[3]}", "${columnNames[4]}",
            "${columnNames[5]}", "${columnNames[6]}", "${columnNames[7]}", "${columnNames[8]}", "${columnNames[9]}",
            "${columnNames[10]}", "${columnNames[11]}", "${columnNames[12]}" FROM "${tableName}_TMP";
            """
        )
        return buildMigration(insertStatement)
    }

    /**
     * trimIndent removes the common indent and the blank first and last lines, then newlines
     * become spaces, leaving a single line.
     */
    private fun normalizeSql(sql: String) = sql.trimIndent().replace("\n", " ")
}
