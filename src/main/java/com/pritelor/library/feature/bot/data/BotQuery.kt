/*
 * Carries the query text with an optional conversation id and context.
 */
package com.pritelor.library.feature.bot.data

data class BotQuery @JvmOverloads constructor(
    val query: String?,
    val conversationId: String? = null,
    val context: String? = null
)
