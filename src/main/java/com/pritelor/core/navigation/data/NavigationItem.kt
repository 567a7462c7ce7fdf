/*
 * Immutable navigation entry record, tied to its section through sectionId.
 */
package com.pritelor.core.navigation.data

import android.net.Uri

data class NavigationItem(
    val id: Int,
    val sectionId: Int,
    val icon: String,
    val title: String,
    val linkUri: Uri,
    val options: String = ""
)
