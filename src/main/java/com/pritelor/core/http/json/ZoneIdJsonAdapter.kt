/*
 * Lets Moshi read and write a ZoneId as its id string, for example "Europe/Paris".
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneId

class ZoneIdJsonAdapter {

    @FromJson
    fun fromJson(zoneId: String): ZoneId = ZoneId.of(zoneId)

    @ToJson
    fun toJson(zonedId: ZoneId): String = zonedId.id

}
