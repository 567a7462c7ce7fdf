/*
 * Menu item ready for display, with its position held in index.
 */
package com.pritelor.core.navigation.domain

import android.net.Uri

data class NavMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val uri: Uri,
    val options: String,

    val index: Int
)
