/*
 * Turns a string into a list of attachments and back again; both directions accept and may return
 * null.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

interface BotAdditionalContentParser {
  fun parse(data: String?): List<BotAdditionalContent>?
  fun serialize(contents: List<BotAdditionalContent>?): String?
}
