/*
 * Schema constants for navigation sections; the indices below match positions in columns.
 */
package com.pritelor.core.navigation.data

object NavigationSectionTable {

    val tableName = "navigation_section"

    /**
     * Not included in columns.
     */
    val deviceColumn = "device"
    val sortOrderColumn = "sort_order"

    val serialColumn = 0
    val nameColumn = 1
    val pinnedColumn = 2

    val columns = arrayOf(
        "serial",
        "name",
        "pinned"
    )

}
