/*
 * Contract for an attachment that can write itself out as a JSON object.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONObject

interface BotAdditionalContent {
  fun serialize(): JSONObject
}
