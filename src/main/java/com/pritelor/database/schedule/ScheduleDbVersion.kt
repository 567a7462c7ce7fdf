package com.pritelor.database.schedule

import com.pritelor.database.data.Database

/**
 * The version of a schedule database: the number the server gives each published version.
 */
class ScheduleDbVersion(val versionNumber: Long) : Database.Version {

    /**
     * Versions of another type are ordered by their toString text.
     */
    override fun compareTo(other: Database.Version): Int =
        if (other is ScheduleDbVersion) versionNumber.compareTo(other.versionNumber)
        else "$this".compareTo("$other")

    override fun toString(): String = versionNumber.toString()

    override fun equals(other: Any?): Boolean =
        this === other || (other is ScheduleDbVersion && versionNumber == other.versionNumber)

    override fun hashCode(): Int = versionNumber.hashCode()
}
