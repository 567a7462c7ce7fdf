/*
 * Pairs a CompoundDataType with a numeric id to point at one item.
 */
package com.pritelor.library.feature.bot.data

data class CompoundDataItem(
  val type: CompoundDataType,
  val id: Long
)
