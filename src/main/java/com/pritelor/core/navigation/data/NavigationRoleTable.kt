/*
 * Table name, column names and matching column indices for navigation roles.
 */
package com.pritelor.core.navigation.data

object NavigationRoleTable {

    val tableName = "navigation_roles"

    val idColumn = 0
    val navigationItemIdColumn = 1
    val roleIdColumn = 2

    val columns = arrayOf(
        "id",
        "navigation_id",
        "role_id"
    )

}
