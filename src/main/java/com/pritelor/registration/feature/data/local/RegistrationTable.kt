/*
 * Describes the registration table, storing a status per id and type pair, which forms the primary
 * key.
 */
package com.pritelor.registration.feature.data.local

import com.selbero.azimov.model.userData.UserSqlTable

object RegistrationTable : UserSqlTable {
    override fun getTableName(): String = "registration"

    override fun getVersion(): Int = 0

    override fun getCreateSql(): String {
        // Newlines become spaces, so the SQL is returned on one line.
        return """CREATE TABLE registration (
'id' TEXT,
'type' TEXT,
'status' INTEGER,
PRIMARY KEY ("type", "id"))
""".replace('\n', ' ')
    }

    override fun getUpgradeSql(oldVersion: Int): MutableList<String> {
        return mutableListOf()
    }

    val columns = arrayOf("id","type","status")
}
