/*
 * Holds a greeting text and optional background images for a time period, with content-based
 * equality, hashing and string form.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.today.data.ImageAsset

class TodayGreeting(
    private val timePeriod: TimePeriod,
    val greeting: String,
    val backgroundImage: List<ImageAsset>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TodayGreeting) return false

        // timePeriod takes part in equality, so the same text in different periods is not equal.
        if (timePeriod != other.timePeriod) return false
        if (greeting != other.greeting) return false
        if (backgroundImage != other.backgroundImage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timePeriod.hashCode()
        result = 31 * result + greeting.hashCode()
        // A null image list hashes as 0, which matches equals treating two null lists as equal.
        result = 31 * result + (backgroundImage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TodayGreeting(timePeriod=$timePeriod, greeting=$greeting, backgroundImage=$backgroundImage)"
    }
}
