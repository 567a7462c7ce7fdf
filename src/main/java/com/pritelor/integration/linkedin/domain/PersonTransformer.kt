/*
 * Flattens a LinkedIn Person into a string map keyed by attendee extension names, adding a key
 * only when its source value is non-null. Skills are serialized into one JSON array string of tag
 * objects.
 */
package com.pritelor.integration.linkedin.domain

import com.pritelor.integration.linkedin.data.entities.LinkedInList
import com.pritelor.integration.linkedin.data.entities.Person
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun Person.asAttendeeExtensions(): Map<String, String> {
    return mutableMapOf<String, String>().also { extensions ->
        firstName?.let { extensions["first_name"] = it }
        lastName?.let { extensions["last_name"] = it }
        // Only the first position supplies company and job; later positions are ignored.
        positions?.firstOrNull()?.let {
            it.company?.name?.let { name -> extensions["company"] = name }
            it.title?.let { title -> extensions["job"] = title }
        }
        pictureUrl?.let { extensions["picture_url"] = it }
        // Only the first entry of pictureUrls is kept, as the big picture URL.
        pictureUrls?.firstOrNull()?.let { extensions["picture_big_url"] = it }
        summary?.let { extensions["bio"] = it }
        publicProfileUrl?.let { extensions["linkedin"] = it }
        location?.name?.let { extensions["address"] = it }
        emailAddress?.let { extensions["email"] = it }
        skills?.let { extensions["external_tags"] = it.asTags() }
    }
}

/**
 * Each skill becomes an object whose original_id and tag both hold the skill name, e.g. a skill
 * named Kotlin yields [{"original_id":"Kotlin","tag":"Kotlin"}].
 */
private fun LinkedInList<Person.Skill>.asTags(): String {
    return mutableListOf<JsonObject>().also { tags ->
        this.asSequence().mapTo(tags) { skill ->
            val tagValue = skill.skill?.name
            JsonObject().apply {
                addProperty("original_id", tagValue)
                addProperty("tag", tagValue)
            }
        }
    }.fold(JsonArray()) { jsonArray, jsonTag ->
        jsonArray.add(jsonTag)
        jsonArray
    }.toString()
}
