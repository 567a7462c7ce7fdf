/*
 * Base class for attachments stored as a JSON object with a type tag and a payload object.
 * deserialize compares the tag with the one given at construction, then hands the payload to the
 * subclass, and serialize wraps the subclass payload under that same tag. Equality and hash depend
 * only on the tag.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONObject

abstract class BotPayloadAdditionalContent(private val type: String) : BotAdditionalContent {

  fun deserialize(data: JSONObject) {
    // A missing or different tag throws IllegalArgumentException before the payload is touched.
    if (data.optString("type") != type) {
      throw IllegalArgumentException("Only type '$type' is supported")
    } else {
      // A missing payload object throws JSONException instead.
      deserializePayload(data.getJSONObject("payload"))
    }
  }

  abstract fun deserializePayload(payload: JSONObject)

  abstract fun serializePayload(): JSONObject

  final override fun serialize(): JSONObject {
    return JSONObject().apply {
      put("type", type)
      put("payload", serializePayload())
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BotPayloadAdditionalContent) return false

    return type == other.type
  }

  override fun hashCode(): Int {
    return type.hashCode()
  }
}
