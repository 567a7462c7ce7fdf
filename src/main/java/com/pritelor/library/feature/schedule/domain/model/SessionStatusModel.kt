/*
 * Gson-mapped status badge whose four optional fields are filled from the JSON keys during
 * deserialization, because no constructor sets them; equals, hashCode and toString give it value
 * semantics like a data class.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.google.gson.annotations.SerializedName

class SessionStatusModel {

    @SerializedName("text")
    val text: String? = null

    @SerializedName("text_color")
    val textColor: String? = null

    @SerializedName("image_url")
    val imageUrl: String? = null

    @SerializedName("alt_text")
    val altText: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        return other is SessionStatusModel
                && text == other.text
                && textColor == other.textColor
                && imageUrl == other.imageUrl
                && altText == other.altText
    }

    /**
     * Null fields hash as 0, so an instance with every field null hashes to 0, and equal instances
     * always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (altText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SessionStatusModel(text=$text, textColor=$textColor, imageUrl=$imageUrl, altText=$altText)"
    }
}
