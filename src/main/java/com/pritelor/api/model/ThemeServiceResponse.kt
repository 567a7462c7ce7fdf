/*
 * Gson model of a theme service reply: an optional message and a map of named items with types and
 * string properties.
 */
package com.pritelor.api.model

import com.google.gson.annotations.SerializedName

/**
 * Returns the themes from the service
 */
data class ThemeServiceResponse(
        @SerializedName("msg")
        val msg: String?,
        @SerializedName("data")
        val data: Map<String, Item>?) {

    /**
     * Gson leaves absent JSON keys null, hence every field is nullable.
     */
    data class Item(
            @SerializedName("type")
            val type: String?,
            @SerializedName("properties")
            val properties: Map<String, String>?)
}
