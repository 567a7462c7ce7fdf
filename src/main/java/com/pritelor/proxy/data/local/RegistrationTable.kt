/*
 * Describes the registration table for the user database: its name, column list, version 0, a
 * create statement and an empty upgrade list.
 */
package com.pritelor.proxy.data.local

import com.selbero.azimov.model.userData.UserSqlTable

/**
 * Local user registration information stored in the user database
 */
object RegistrationTable : UserSqlTable {
    val columns = arrayOf("id", "type", "status")

    override fun getVersion(): Int
        = 0

    override fun getTableName(): String
        = "registration"

    override fun getUpgradeSql(oldVersion: Int): MutableList<String> {
        return arrayListOf()
    }

    /**
     * Rows are keyed by type plus id together, so one id may appear under several types; newlines
     * become spaces.
     */
    override fun getCreateSql(): String
        =
            "CREATE TABLE registration ("
                .plus("\n'id' TEXT,")
                .plus("\n'type' TEXT,")
                .plus("\n'status' INTEGER,")
                .plus("\nPRIMARY KEY (\"type\", \"id\"))\n")
                .replace('\n', ' ')
}
