/*
 * Models a reply holding msg, a ProxyFavsItem list under key data, and an error_code that may be
 * null.
 */
package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyFavsResponse(
   val msg:String,
   @Json(name = "data")
   val favsList:List<ProxyFavsItem>,
   @Json(name = "error_code")
   val errorCode:Int?
)
