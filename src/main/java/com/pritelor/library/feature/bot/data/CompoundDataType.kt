/*
 * Lists the six kinds of item that a CompoundDataItem can point at.
 */
package com.pritelor.library.feature.bot.data

enum class CompoundDataType {
  SESSION,
  SPEAKER,
  ARTIST,
  EXHIBITOR,
  LOCATION,
  ENTITY
}
