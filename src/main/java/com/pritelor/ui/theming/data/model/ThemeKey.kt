/*
 * Names one theme value by four string parts. Equality compares all four, and the hash comes from
 * the dotted string form, so equal keys hash alike.
 */
package com.pritelor.ui.theming.data.model

class ThemeKey(
  val feature: String,
  val item: String,
  val type: String,
  private val property: String
) {

  /**
   * Joins the parts with underscores and turns hyphens into underscores; "home-v2", "btn", "text",
   * "color" gives "home_v2_btn_text_color".
   */
  fun toSafeKey(): String {
    return "${feature}_${item}_${type}_${property}"
      .replace("-", "_")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as ThemeKey

    if (feature != other.feature) return false
    if (item != other.item) return false
    if (type != other.type) return false
    if (property != other.property) return false

    return true
  }

  override fun hashCode(): Int {
    return this.toString().hashCode()
  }

  override fun toString(): String {
    return "$feature.$item.$type.$property"
  }
}
