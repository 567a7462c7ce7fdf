/*
 * Wraps a date as an ordered database version that is written and parsed as ISO 8601 UTC text.
 */
package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import com.selbero.azimov.util.DateUtil
import java.util.Date

internal class AttendeeDbVersion(val value: Date) : Database.Version {

  /**
   * Two date versions compare by time, while against any other version type both sides compare by
   * their string form.
   */
  override fun compareTo(other: Database.Version) = run {
    if (other is AttendeeDbVersion) value.compareTo(other.value)
    else "$this".compareTo("$other")
  }

  override fun toString(): String {
    return DateUtil.formatIso8601Utc(value).toString()
  }

  override fun equals(other: Any?): Boolean {
    return this === other || ((other is AttendeeDbVersion) && value == other.value)
  }

  override fun hashCode(): Int {
    return value.hashCode()
  }

  companion object {

    /**
     * Yields null when the text does not parse as a date.
     */
    fun parse(string: String?): AttendeeDbVersion? {
      return DateUtil.parseIso8601(string)?.let { AttendeeDbVersion(it) }
    }
  }
}
