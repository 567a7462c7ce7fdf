/*
 * Schema constants for the navigation items table and its projected columns.
 */
package com.pritelor.core.navigation.data

object NavigationTable {

    val tableName = "navigation"

    val deviceColumn = "device"
    val sortOrderColumn = "sort_order"

    /**
     * Indices equal positions in columns, e.g. linkUrlColumn 4 is link_url.
     */
    val serialColumn = 0
    val navigationSectionRefColumn = 1
    val iconColumn = 2
    val titleColumn = 3
    val linkUrlColumn = 4
    val optionsColumn = 5

    val columns = arrayOf(
        "serial",
        "navigation_section_ref",
        "icon",
        "title",
        "link_url",
        "options"
    )

}
