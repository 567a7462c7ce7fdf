/*
 * Turns a v2 profile response into a `Person` with an id, localized first and last names, and
 * picture identifiers. Names are chosen by the member's preferred locale, falling back to a
 * same-language entry and then to the first entry. Pictures are kept only when public and square,
 * then sorted widest first. The first picture also becomes `pictureUrl`.
 */
package com.pritelor.integration.linkedin.data

import com.pritelor.integration.linkedin.data.entities.LinkedInList
import com.pritelor.integration.linkedin.data.entities.Person
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class PersonV2Deserializer : JsonDeserializer<Person> {
    private data class DigitalMediaAsset(
        val identifier: String,
        val authorization: String,
        val mediaType: String,
        val width: Int,
        val height: Int
    )

    /**
     * Returns null when the "data" object or the first identifier is missing, so `mapNotNull` in
     * `getProfilePictures` skips that element.
     */
    private fun parseProfilePicture(mediaObject: JsonObject): DigitalMediaAsset? {
        val data = mediaObject.getAsJsonObject("data") ?: return null
        val identifier = mediaObject.getAsJsonArray("identifiers")?.first()
            ?.asJsonObject?.get("identifier")?.asString ?: return null
        val authorization = mediaObject["authorizationMethod"].asString

        val stillImage = data.getAsJsonObject("com.linkedin.digitalmedia.mediaartifact.StillImage")
        val mediaType = stillImage["mediaType"].asString
        val displaySize = stillImage.getAsJsonObject("displaySize")
        val width = displaySize["width"].asInt
        val height = displaySize["height"].asInt

        return DigitalMediaAsset(identifier, authorization, mediaType, width, height)
    }

    /**
     * Example: with localized {"de_AT": x, "de_DE": y} and preferred language "de", country "CH",
     * key "de_CH" is absent, no key ends with it, so the first "de" key gives x. With preferred
     * "fr" there are no "fr" keys, so the first key, "de_AT", is used.
     */
    private fun getLocalizedName(parent: JsonObject, memberName: String): String? {
        val member = parent.getAsJsonObject(memberName) ?: return null
        val localized = member.getAsJsonObject("localized")
        val preferredLocale = member.getAsJsonObject("preferredLocale")
        val knownKeys = localized.keySet()
        val defaultKey = knownKeys.firstOrNull()

        // Without a preferred locale the first localized entry is used
        if (preferredLocale == null) return defaultKey?.let { localized[it]?.asString }

        val preferredCountry = preferredLocale["country"]?.asString
        val preferredLanguage = preferredLocale["language"].asString
        // Builds keys such as "en_US", or just the language when the country is absent.
        val key = preferredCountry?.let { "${preferredLanguage}_$preferredCountry" } ?: preferredLanguage

        return localized[key]?.asString
            ?: (knownKeys.filter { it.startsWith(preferredLanguage) }
                .let { languageKeys ->
                    languageKeys.filter { it.endsWith(key) }
                        .let { localeKeys ->
                            localeKeys.takeIf { it.isNotEmpty() }?.firstOrNull() ?: languageKeys.firstOrNull()
                        }
                }
                ?: defaultKey)?.let { localized[it]?.asString }
    }

    /**
     * Example: public elements 100x100, 400x400 and 800x600 give the identifiers of 400x400 then
     * 100x100. Returns null when `profilePicture` or its expansion is absent.
     */
    private fun getProfilePictures(jsonObject: JsonObject?): List<String>? {
        return jsonObject?.getAsJsonObject("displayImage~")?.getAsJsonArray("elements")
            ?.map { it.asJsonObject }?.mapNotNull { parseProfilePicture(it) }
            ?.filter { it.authorization == "PUBLIC" }?.filter { it.width == it.height }
            ?.sortedByDescending { it.width }?.map { it.identifier }
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Person {
        val jsonObject = json.asJsonObject
        // The id is required; names and pictures may be missing and end up null.
        val id = jsonObject["id"].asString

        val firstName = getLocalizedName(jsonObject, "firstName")
        val lastName = getLocalizedName(jsonObject, "lastName")

        val pictures = getProfilePictures(jsonObject.getAsJsonObject("profilePicture"))
        val pictureUrl = pictures?.firstOrNull()
        // Wraps the same list, which may be null.
        val pictureUrls = LinkedInList(pictures)

        return Person(
            id,
            firstName = firstName,
            lastName = lastName,
            pictureUrl = pictureUrl,
            pictureUrls = pictureUrls
        )
    }
}
