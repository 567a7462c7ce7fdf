/*
 * Pairs an id and an intent string with a Uri.
 */
package com.pritelor.library.feature.bot.data

import android.net.Uri

data class BotAction(
    val id: Long,
    val intent: String,
    val uri: Uri
)
