/*
 * Value holder that pairs a string guid and a numeric id with a nullable name and a nullable
 * avatar string.
 */
package com.pritelor.library.feature.bot.data

data class DataBot(
  val guid: String,
  val id: Long,
  val name: String?,
  val avatar: String?
)
