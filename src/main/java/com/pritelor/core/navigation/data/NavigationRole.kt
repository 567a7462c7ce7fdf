/*
 * Links one navigation item to one role by their numeric ids.
 */
package com.pritelor.core.navigation.data

data class NavigationRole(
    val id: Int,
    val navigationItemId: Int,
    val roleId: Int
)
