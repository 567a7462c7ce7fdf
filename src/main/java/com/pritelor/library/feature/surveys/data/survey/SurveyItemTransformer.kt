/*
 * transform chooses a SurveyItem class from the stored type and questionType strings, parsing the
 * options or parameters JSON on the way. toRawSurveyItem writes the same strings and keys, so the
 * item classes it matches read back unchanged. Parsing is lenient per field: option entries
 * without an id are skipped and missing texts become empty. The whole item becomes null instead
 * for an unknown type, a rating without min_value or max_value, or JSON the parser rejects. The
 * private JsonObject helpers treat a missing key and a JSON null the same way.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

/**
 * Turns stored [RawSurveyItem]s into typed [SurveyItem]s and back.
 *
 * The item type is "title" or "question"; a question's questionType is one of "text",
 * "single_select", "multi_select", "rating" and "true_false". Options are a JSON array of
 * {"id", "text", "external_id"}; a rating's parameters are a JSON object of "min_value",
 * "min_text", "max_value", "max_text", "default" and "increment".
 */
open class SurveyItemTransformer {

    /**
     * The typed item, or null when the type is unknown or the item lacks what its type needs.
     */
    open fun transform(item: RawSurveyItem): SurveyItem? {
        // JsonParseException comes from malformed JSON. IllegalStateException comes from reading a
        // JSON array that does not hold exactly one element as a single value, for example
        // "min_value": []. Either one turns the whole item into null.
        return try {
            when (item.type) {
                TYPE_TITLE -> TitleItem(item.id, item.title, item.externalId, item.active)
                TYPE_QUESTION -> transformQuestion(item)
                else -> null
            }
        } catch (e: JsonParseException) {
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    protected open fun transformQuestion(item: RawSurveyItem): SurveyItem? {
        // A null or unrecognised questionType gives null.
        return when (item.questionType) {
            QUESTION_TEXT -> TextQuestionItem(item.id, item.title, item.externalId, item.active)
            // parseOptions returns an empty list for missing or non-array options, so a select
            // question with no options still becomes an item.
            QUESTION_SINGLE_SELECT -> SingleSelectQuestionItem(
                item.id, item.title, item.externalId, item.active, parseOptions(item.options)
            )
            QUESTION_MULTI_SELECT -> MultiSelectQuestionItem(
                item.id, item.title, item.externalId, item.active, parseOptions(item.options)
            )
            QUESTION_TRUE_FALSE -> TrueFalseQuestionItem(
                item.id, item.title, item.externalId, item.active, parseOptions(item.options)
            )
            QUESTION_RATING -> {
                // The rating is dropped if its parameters are missing, blank, JSON null or not an
                // object, or if min_value or max_value is missing. The labels default to empty,
                // and default and increment stay null. For example, {"min_value":1,"max_value":5}
                // gives a rating from 1 to 5 with empty labels.
                val parameters = parseObject(item.parameters) ?: return null
                val minValue = parameters.intOrNull(PARAM_MIN_VALUE) ?: return null
                val maxValue = parameters.intOrNull(PARAM_MAX_VALUE) ?: return null
                RatingQuestionItem(
                    item.id, item.title, item.externalId, item.active,
                    minValue, parameters.stringOrNull(PARAM_MIN_TEXT).orEmpty(),
                    maxValue, parameters.stringOrNull(PARAM_MAX_TEXT).orEmpty(),
                    parameters.intOrNull(PARAM_DEFAULT),
                    parameters.intOrNull(PARAM_INCREMENT)
                )
            }
            else -> null
        }
    }

    /**
     * The stored form of [item], at [position] in the survey [surveyId].
     */
    open fun toRawSurveyItem(position: Int, surveyId: String, item: SurveyItem): RawSurveyItem {
        // These are the defaults for classes the when does not match. Such an item is stored as a
        // question with a null questionType, which transform reads back as null.
        var type = TYPE_QUESTION
        var questionType: String? = null
        var options: JsonArray? = null
        var parameters: JsonObject? = null
        when (item) {
            is TitleItem -> type = TYPE_TITLE
            is TextQuestionItem -> questionType = QUESTION_TEXT
            is SingleSelectQuestionItem -> {
                questionType = QUESTION_SINGLE_SELECT
                options = optionsToJson(item.options)
            }
            is MultiSelectQuestionItem -> {
                questionType = QUESTION_MULTI_SELECT
                options = optionsToJson(item.options)
            }
            is TrueFalseQuestionItem -> {
                questionType = QUESTION_TRUE_FALSE
                options = optionsToJson(item.options)
            }
            is RatingQuestionItem -> {
                questionType = QUESTION_RATING
                // A null default or increment is left out rather than written as JSON null.
                // intOrNull reads a missing key as null, so they come back null.
                parameters = JsonObject().apply {
                    addProperty(PARAM_MIN_VALUE, item.minValue)
                    addProperty(PARAM_MIN_TEXT, item.minText)
                    addProperty(PARAM_MAX_VALUE, item.maxValue)
                    addProperty(PARAM_MAX_TEXT, item.maxText)
                    item.default?.let { addProperty(PARAM_DEFAULT, it) }
                    item.increment?.let { addProperty(PARAM_INCREMENT, it) }
                }
            }
        }
        // Only the three option-based kinds store options, and only ratings store parameters;
        // every other kind stores null in both.
        return RawSurveyItem(
            item.id,
            item.title,
            type,
            questionType,
            item.isActive,
            position,
            item.externalId,
            surveyId,
            options?.toString(),
            parameters?.toString()
        )
    }

    protected fun parseOptions(json: String?): List<SurveyItemOption> {
        val element = parse(json)
        // Blank text, JSON null and a non-array value all give no options.
        if (element == null || !element.isJsonArray) return emptyList()
        return element.asJsonArray.mapNotNull { option ->
            if (!option.isJsonObject) return@mapNotNull null
            val obj = option.asJsonObject
            // Entries that are not objects or have no id are skipped. For example,
            // [{"id":"a","text":"Yes"},{"text":"No"}] gives the single option a.
            val id = obj.stringOrNull(OPTION_ID) ?: return@mapNotNull null
            SurveyItemOption(id, obj.stringOrNull(OPTION_TEXT).orEmpty(), obj.stringOrNull(OPTION_EXTERNAL_ID))
        }
    }

    protected fun optionsToJson(options: List<SurveyItemOption>): JsonArray = JsonArray().apply {
        options.forEach { option ->
            add(JsonObject().apply {
                addProperty(OPTION_ID, option.id)
                addProperty(OPTION_TEXT, option.text)
                // external_id is written only when present, which matches stringOrNull reading a
                // missing key as null.
                option.externalId?.let { addProperty(OPTION_EXTERNAL_ID, it) }
            })
        }
    }

    protected fun parseObject(json: String?): JsonObject? {
        val element = parse(json)
        return if (element != null && element.isJsonObject) element.asJsonObject else null
    }

    private fun parse(json: String?): JsonElement? {
        // Null or whitespace-only text counts as absent before the parser sees it, and a JSON null
        // literal is also returned as null.
        if (json.isNullOrBlank()) return null
        val element = JsonParser.parseString(json)
        return if (element.isJsonNull) null else element
    }

    private fun JsonObject.stringOrNull(key: String): String? {
        val value = get(key)
        // asString also reads a number or boolean primitive as text, so "id": 7 gives "7".
        return if (value == null || value.isJsonNull) null else value.asString
    }

    private fun JsonObject.intOrNull(key: String): Int? {
        val value = get(key)
        // asInt parses a string primitive too, so "max_value": "5" reads as 5.
        return if (value == null || value.isJsonNull) null else value.asInt
    }

    /**
     * These strings are the stored form. Changing one makes rows already stored under the old
     * value read back as null.
     */
    companion object {
        const val TYPE_TITLE = "title"
        const val TYPE_QUESTION = "question"
        const val QUESTION_TEXT = "text"
        const val QUESTION_SINGLE_SELECT = "single_select"
        const val QUESTION_MULTI_SELECT = "multi_select"
        const val QUESTION_RATING = "rating"
        const val QUESTION_TRUE_FALSE = "true_false"

        const val OPTION_ID = "id"
        const val OPTION_TEXT = "text"
        const val OPTION_EXTERNAL_ID = "external_id"

        const val PARAM_MIN_VALUE = "min_value"
        const val PARAM_MIN_TEXT = "min_text"
        const val PARAM_MAX_VALUE = "max_value"
        const val PARAM_MAX_TEXT = "max_text"
        const val PARAM_DEFAULT = "default"
        const val PARAM_INCREMENT = "increment"
    }
}
