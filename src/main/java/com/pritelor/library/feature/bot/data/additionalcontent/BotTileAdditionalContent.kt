/*
 * Attachment tagged "tile_response" that holds a required title and button plus an optional image
 * and description. deserializePayload fills these fields from the payload, and serializePayload
 * writes them back under the same keys. Title and button are lateinit. Serializing, comparing or
 * hashing an instance before a successful deserialize, or before these are set by hand, throws
 * UninitializedPropertyAccessException.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONObject
import java.util.Locale

class BotTileAdditionalContent : BotPayloadAdditionalContent("tile_response") {
  lateinit var title: String
  lateinit var button: BotTileButton
  var image: BotTileImageContent? = null
  var description: String? = null

  override fun deserializePayload(payload: JSONObject) {
    // An image object is optional, but once it is present its url and accessibilityText are
    // required and throw JSONException if missing.
    image = payload.optJSONObject("image")?.let { json ->
      BotTileImageContent(
        json.getString("url"),
        try {
          // An unknown displayOptions value falls back to CROPPED. For example, "center"
          // uppercases to CENTER and matches, while any other name makes valueOf throw and is
          // caught. A missing key throws JSONException, which is not caught here.
          BotTileImageContent.ScaleType.valueOf(json.getString("displayOptions").uppercase(Locale.getDefault()))
        } catch (e: IllegalArgumentException) {
          BotTileImageContent.ScaleType.CROPPED
        },
        json.getString("accessibilityText")
      )
    }
    title = payload.getString("title")
    // isNull is true both for a JSON null and for an absent key, so both cases store null.
    description = if (!payload.isNull("description")) {
      payload.optString("description", "")
    } else {
      null
    }
    // The button's title and url are required; if either is missing, JSONException is thrown after
    // image, title and description have already been changed.
    payload
      .getJSONObject("button")
      .run {
        BotTileButton(
          title = getString("title"),
          uri = getString("url")
        )
      }
      .also {
        button = it
      }
  }

  override fun serializePayload(): JSONObject {
    val payload = JSONObject()

    // Passing null to put removes the key, so a missing image or description is left out and not
    // written as JSON null.
    payload.put("image", image?.run {
      JSONObject().apply {
        put("url", url)
        put("accessibilityText", accessibilityText)
        // The enum is stored as is. Reading it with getString gives its name, such as CENTER,
        // which deserializePayload accepts after uppercasing.
        put("displayOptions", scaleType)
      }
    })
    payload.put("title", title)
    payload.put("description", description)
    payload.put("button", JSONObject().apply {
      put("title", button.title)
      put("url", button.uri)
    })

    return payload
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BotTileAdditionalContent) return false
    if (!super.equals(other)) return false

    if (title != other.title) return false
    if (button != other.button) return false
    if (image != other.image) return false
    if (description != other.description) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + button.hashCode()
    result = 31 * result + (image?.hashCode() ?: 0)
    result = 31 * result + (description?.hashCode() ?: 0)
    return result
  }
}
