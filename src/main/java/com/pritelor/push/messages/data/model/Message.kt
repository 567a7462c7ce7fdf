/*
 * Fields read by the filtering and sorting use cases.
 */
package com.pritelor.push.messages.data.model

import java.util.Date

interface Message {
  val id: String
  val title: String
  val description: String?
  val timeSent: Date
  val read: Boolean
  val deleted: Boolean
  val expiry: Date?
}
