/*
 * Names attendee database files after the epoch milliseconds of their version. It takes the newest
 * such file in a folder as the current version and builds filters that drop files at or after a
 * given version.
 */
package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFileNamer
import java.io.File
import java.io.FileFilter
import java.util.Date
import java.util.regex.Pattern

internal class AttendeeFileNamer : DatabaseFileNamer {

  private val pattern = Pattern.compile("^(\\d+)\\.sqlite")

  override fun getFileName(version: Database.Version): String {
    if (version !is AttendeeDbVersion) return ""

    return version.value.time.toString() + ".sqlite"
  }

  override fun getFileFilter(version: Database.Version?): FileFilter {
    val refTime = if (version is AttendeeDbVersion) version.value else null

    // With no attendee version the reference is time zero, so every database file is filtered out.
    val referenceTime = refTime ?: Date(0)

    // Accepts every file except database files at or after the reference time
    return object : FileFilter {
      override fun accept(file: File): Boolean {
        val matcher = pattern.matcher(file.name)
        if (matcher.matches()) {
          // matches() needs the whole name, so "5.sqlite-journal" is always accepted, and digits
          // too long for a Long give -1, which falls before any non-negative reference.
          if (Date(matcher.group(1)?.toLongOrNull() ?: -1) >= referenceTime) {
            return false
          }
        }
        return true
      }
    }
  }

  override fun parseVersion(folder: File): Database.Version? {
    var version: Date? = null

    for (name in folder.list() ?: emptyArray()) {
      val matcher = pattern.matcher(name)
      if (matcher.matches()) {
        val date = matcher.group(1)?.toLongOrNull()?.let { Date(it) }
        if (date != null) {
          // Keeps the largest time, so with 100.sqlite and 200.sqlite in the folder the version is
          // 200.
          if (version == null || date > version) {
            version = date
          }
        }
      }
    }

    return version?.let { AttendeeDbVersion(it) }
  }
}
