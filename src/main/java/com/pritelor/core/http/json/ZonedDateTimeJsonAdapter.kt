/*
 * Lets Moshi convert a ZonedDateTime to and from ISO-8601 offset text; parsing requires an offset,
 * and no bracketed zone region is written.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ZonedDateTimeJsonAdapter {

    @FromJson
    fun fromJson(dateTime: String): ZonedDateTime = ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    @ToJson
    fun toJson(dateTime: ZonedDateTime): String = dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

}
