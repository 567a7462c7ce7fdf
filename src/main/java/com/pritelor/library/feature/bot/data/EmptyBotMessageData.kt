/*
 * A BotMessageData that carries nothing: serialize yields an empty string, deserialize ignores its
 * input, and any two instances are equal and share one hash code.
 */
package com.pritelor.library.feature.bot.data

class EmptyBotMessageData : BotMessageData {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EmptyBotMessageData) return false
    return true
  }

  override fun hashCode(): Int {
    return this::class.java.hashCode()
  }

  override fun deserialize(data: String) {
  }

  override fun serialize(): String {
    return ""
  }
}
