/*
 * A CompoundBotMessageData kept in a private mutable list. setItems replaces all of its contents,
 * and getItemsOfType returns a new list holding only the matching items, in stored order.
 */
package com.pritelor.library.feature.bot.data

class GenericCompoundBotMessageData : CompoundBotMessageData {

  constructor() : super()

  /**
   * Property initializers run before this body, so items already exists when setItems copies the
   * argument into it.
   */
  constructor(items: List<CompoundDataItem>) {
    setItems(items)
  }

  private val items: MutableList<CompoundDataItem> = mutableListOf()

  /**
   * The list itself is returned, so a later setItems call also changes what earlier callers see.
   */
  override fun getItems(): List<CompoundDataItem> = items

  override fun getItemsOfType(type: CompoundDataType): List<CompoundDataItem> {
    val matchingItems = mutableListOf<CompoundDataItem>()

    items.forEach {
      if (it.type == type) {
        matchingItems.add(it)
      }
    }

    return matchingItems
  }

  override fun setItems(items: List<CompoundDataItem>) {
    this.items.clear()
    this.items.addAll(items)
  }
}
