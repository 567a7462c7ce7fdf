/*
 * Converts Answer objects to and from nested JSON. The outer object holds the survey item id under
 * "id" and an "answer" object, which holds the answer id and its "values". Reading dispatches on
 * the JSON type of "values": arrays give ArrayAnswer, numbers give NumberAnswer, and other
 * primitives give StringAnswer. Any other shape gives null. Writing builds the same two-level
 * shape.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.Serializable
import java.lang.reflect.Type

/**
 * Gson type adapter for [Answer] objects
 */
internal class AnswerJsonTypeAdapter : JsonSerializer<Answer<*>>, JsonDeserializer<Answer<*>> {

    /**
     * These keys are used in both directions, and "id" names a different value at each level.
     */
    private val idKey = "id"
    private val answerKey = "answer"
    private val valuesKey = "values"


    private fun parseArrayAnswer(surveyId: String, answerId: String, value: JsonArray): ArrayAnswer {
        val jsonArray = value.asJsonArray
        val arrayValue = ArrayList<String>(jsonArray.size())
        // Each element is read with asString, so a nested array or object inside "values" makes
        // parsing fail.
        jsonArray.forEach { arrayValue.add(it.asString) }
        return ArrayAnswer(
                surveyItemId = surveyId,
                answerId = answerId,
                value = arrayValue
        )
    }

    private fun parsePrimitiveAnswer(surveyId: String, answerId: String, value: JsonPrimitive): Answer<Serializable> {
        val answer: Answer<Serializable> = when {
            // asInt drops any fraction, so a value of 2.5 becomes 2.
            value.isNumber -> NumberAnswer(
                    surveyItemId = surveyId,
                    answerId = answerId,
                    value = value.asInt
            )
            else -> {
                // Booleans also land here, so true is stored as the string "true".
                StringAnswer(
                        surveyItemId = surveyId,
                        answerId = answerId,
                        value = value.asString
                )
            }
        }
        return answer
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Answer<*>? {
        // A non-object or an empty object gives null instead of an Answer.
        if (json !is JsonObject || json.size() <= 0) return null

        // If "id" is missing, json[idKey] is null and this call fails.
        val surveyId: String = json[idKey].asString
        val parsedElement = json[answerKey]
        if (parsedElement is JsonObject) {
            val answerId: String = parsedElement[idKey].asString
            val value = parsedElement[valuesKey]
            return when (value) {
                is JsonArray -> parseArrayAnswer(surveyId, answerId, value)
                is JsonPrimitive -> parsePrimitiveAnswer(surveyId, answerId, value)
                is JsonNull -> null
                else -> null
            }
        }
        // A missing "answer", or one that is not an object, gives null.
        return null
    }

    override fun serialize(src: Answer<*>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty(idKey, src.surveyItemId)// key is always first

        JsonObject().apply {
            // The answer id and value go through the Gson context, so lists become arrays and
            // numbers become numbers.
            add(idKey, context.serialize(src.answerId))
            add(valuesKey, context.serialize(src.value))
        }.run {
            jsonObject.add(answerKey, this)
        }

        return jsonObject
    }
}
