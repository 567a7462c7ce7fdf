/*
 * Base class for attachments whose payload is a list of text buttons. deserializePayload reads
 * payload.buttons as an array of objects, turns each button_text into a BotButton and replaces the
 * whole list. serializePayload writes the same shape back, so a round trip keeps both the order
 * and the text. Equality adds the button list to the parent's type check.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONArray
import org.json.JSONObject

abstract class BotButtonAdditionalContent(type: String, buttons: List<BotButton>) :
  BotPayloadAdditionalContent(type) {

  var buttons = buttons
    private set

  override fun deserializePayload(payload: JSONObject) {
    val buttons = payload.getJSONArray("buttons")

    // The list is fully built before it is assigned. A missing buttons key or button_text throws
    // JSONException and leaves the old list in place.
    this.buttons = (0 until buttons.length())
      .asSequence()
      .map {
        buttons.getJSONObject(it)
      }
      .map {
        it.getString("button_text")
      }
      .map {
        BotButton(it)
      }.toList()
  }

  override fun serializePayload(): JSONObject {
    val payload = JSONObject()

    val buttons = JSONArray()

    buttons
      .run {
        // Qualified because the local buttons array shadows the property; inside run, put appends
        // each built object to that array.
        this@BotButtonAdditionalContent.buttons
          .asSequence()
          .map {
            it.text
          }
          .map {
            JSONObject().put("button_text", it)
          }
          .forEach(::put)
      }

    payload.put("buttons", buttons)

    return payload
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BotButtonAdditionalContent) return false
    if (!super.equals(other)) return false

    return buttons == other.buttons
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + buttons.hashCode()
    return result
  }
}
