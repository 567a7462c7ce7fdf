/*
 * Maps schedule database versions to files named <number>.sqlite and back again. One pattern
 * drives both directions: getFileFilter selects files by comparing their number with a version,
 * and parseVersion scans a folder for the highest number present.
 */
package com.pritelor.database.schedule

import com.pritelor.database.data.Database.Version
import com.pritelor.database.data.DatabaseFileNamer

import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

/**
 * Gets file names for sqlite database based on their version
 * number
 */
class ScheduleFileNamer: DatabaseFileNamer {
    /**
     * Used with matches(), so the whole name must fit; "12.sqlite-journal" does not match.
     */
    private val fileNamePattern = Pattern.compile("^(\\d+)\\.sqlite")
    override fun getFileName(version: Version): String {
        return if (version is ScheduleDbVersion) {
            "${version.versionNumber}.sqlite"
        } else {
            ""
        }
    }

    override fun getFileFilter(version: Version?): FileFilter {
        // A null or non-schedule version compares against 0, so every matching file with a
        // non-negative number is rejected.
        val fileVersion = (version as? ScheduleDbVersion)?.versionNumber ?: 0
        return FileFilter {
            // Names that do not match the pattern are accepted. Example with version 5: 3.sqlite
            // is accepted, 5.sqlite is rejected, and notes.txt is accepted.
            var result = true
            fileNamePattern.matcher(it.name)
                .also { match ->
                    if (match.matches()) {
                        // A number too large for Long becomes -1, so that file is accepted.
                        val timeStamp = match.group(1)?.toLongOrNull() ?: -1
                        result = timeStamp < fileVersion
                    }
                }
            result
        }
    }

    override fun parseVersion(folder: File): Version? {
        var latest: Long? = null
        // A null listing, from a non-directory or an I/O error, counts as empty. With no matching
        // name the result is null.
        for (name in folder.list() ?: emptyArray()) {
            fileNamePattern.matcher(name)
                .also { match ->
                    if (match.matches()) {
                        val timeStamp = match.group(1)?.toLongOrNull() ?: -1
                        if (latest == null || timeStamp > latest) {
                            latest = timeStamp
                        }
                    }
                }
        }
        return latest?.let {
            ScheduleDbVersion(it)
        }
    }
}
