/*
 * Describes the user_roles SQL table: its create statement, version and column names. The
 * companion exposes these without an instance, and DefaultRoleStore reads them there.
 */
package com.pritelor.core.user

import com.selbero.azimov.model.userData.UserSqlTable

class RoleTable: UserSqlTable {
    private object Constants {
        // Table Name
        const val TABLE_NAME = "user_roles"

        //Individual columns
        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"

        /**
         * These indexes must match each column's position in COLUMNS, the query projection;
         * reordering one without the other breaks cursor reads.
         */
        const val COLUMN_ID_INDEX = 0
        const val COLUMN_NAME_INDEX = 1

        // All columns to project
        val COLUMNS = listOf(
                COLUMN_ID,
                COLUMN_NAME
        ).toTypedArray()

    }

    override fun getCreateSql(): String {
        // Produces CREATE TABLE 'user_roles' ('id' TEXT PRIMARY KEY, 'name' TEXT); the primary key
        // is what makes replace overwrite a row with the same id.
        return "CREATE TABLE '" +
                Constants.TABLE_NAME +
                "' " +
                "(" +
                "'" + Constants.COLUMN_ID + "' TEXT PRIMARY KEY" +
                ", " +
                "'" + Constants.COLUMN_NAME + "' TEXT" +
                ")"
    }

    override fun getTableName(): String {
        return Constants.TABLE_NAME
    }

    override fun getVersion(): Int {
        // Version 0 and no upgrade statements mean the schema has never changed.
        return 0
    }

    override fun getUpgradeSql(oldVersion: Int): List<String> {
        return arrayListOf()
    }

    companion object {
        val tableName: String
            get() = Constants.TABLE_NAME
        val columnId: String
            get() = Constants.COLUMN_ID
        val columnIdIndex: Int
            get() = Constants.COLUMN_ID_INDEX
        val columnName: String
            get() = Constants.COLUMN_NAME
        val columnNameIndex: Int
            get() = Constants.COLUMN_NAME_INDEX
        val columns: Array<String>
            get() = Constants.COLUMNS
    }

}
