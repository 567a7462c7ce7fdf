/*
 * Request body sent as the JSON fields event_code and email.
 */
package com.pritelor.auth.data.remote

import com.google.gson.annotations.SerializedName

data class EBSendLoginEmailRequest(
        @SerializedName("event_code") private val event: String,
        @SerializedName("email") private val email: String
)
