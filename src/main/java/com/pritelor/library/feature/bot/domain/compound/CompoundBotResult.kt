/*
 * Common shape of one item shown inside a compound bot message.
 */
package com.pritelor.library.feature.bot.domain.compound

import android.net.Uri

interface CompoundBotResult {
    val id: Long
    val type: String
    val title: String
    val subtitle: String?
    val pictureUri: Uri?
    val link: Uri
}
