/*
 * Holds the array read from a JSON object's personal_times key.
 */
package com.pritelor.proxy.personaltimes

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(
    @Json(name = "personal_times")
    val personalTimes: Array<PersonalTime>
)
