/*
 * Converts survey answers between their models and database rows. Cursor.toAnswer reads a row of
 * the answer table by column position, and Answer.toContentValues writes one. Both use the same
 * "text", "number" and "array" tags in the type column and keep every value as text. Arrays are
 * stored as JSON text through Gson. SurveyAnswer.toContentValues builds the row that holds a set's
 * submitted flag.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.util.booleanToInt
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonSyntaxException

/**
 * Utilised to correctly parse the [gson] string fields into arrays
 */
private val gson = Gson()

/**
 * Converts a cursor row into an [Answer]
 */
@Suppress("MagicNumber")
fun Cursor.toAnswer(): Answer<*>? {
    // These positions follow the order of AnswerTable.columns (answer_id 1, survey_item_id 3, type
    // 4, value 5), so the cursor must be queried with that projection.
    val itemId = getString(3)
    val id = getString(1)
    val value = getString(5)
    val type = getString(4)

    // A row with no stored value or type gives no answer instead of an exception.
    if (value == null || type == null) {
        return null
    }

    return when (type) {
        "number" -> {
            // For example "12" gives 12, while "1.5" or text outside the Int range throws, so the
            // row is dropped.
            try {
                NumberAnswer(
                    itemId,
                    id,
                    Integer.parseInt(value)
                )
            } catch (ex: NumberFormatException) {
                null
            }
        }
        "array" -> {
            try {

                // A stored value such as ["a","b"] becomes the list a, b.
                gson.fromJson(value, JsonArray::class.java)
                    .map { it.asString }
                    .let {
                        ArrayAnswer(
                            itemId,
                            id,
                            it
                        )
                    }
            } catch (ex: JsonSyntaxException) {
                null
            }
        }
        "text" -> StringAnswer(
            itemId,
            id,
            value
        )
        else -> null
    }
}

/**
 * Encodes an [Answer] into a set of [ContentValues] for the database.
 */
fun Answer<*>.toContentValues(answerSetId: Int): ContentValues? {

    val cv = ContentValues()

    // Each tag written here must match a branch in toAnswer, or the row cannot be read back.
    when (this) {
        is StringAnswer -> {
            cv.put("type", "text")
            cv.put("value", value)
        }
        is NumberAnswer -> {
            cv.put("type", "number")
            // This is stored as decimal text so the "number" branch of toAnswer can parse it
            // again.
            cv.put("value", value.toString())
        }
        is ArrayAnswer -> {
            cv.run {
                try {
                    put("type", "array")
                    // The list is written as JSON array text, which the "array" branch of toAnswer
                    // reads.
                    put("value", gson.toJson((this@toContentValues as ArrayAnswer).value))
                    this
                } catch (ex: JsonSyntaxException) {
                    null
                }
            }
        }
        else -> return null
    }

    // answerId may be null, which fits the column's NULL default.
    cv.put("answer_id", answerId)
    cv.put("answer_set_id", answerSetId)
    cv.put("survey_item_id", surveyItemId)

    return cv
}

/**
 * Provides the necessary [ContentValues] for this [SurveyAnswer]
 */
fun SurveyAnswer.toContentValues(answerSetId: Int) = ContentValues().apply {

    // submitted is kept in an INTEGER column, so it is converted from a Boolean.
    put("answer_set_id", answerSetId)
    put("submitted", submitted.booleanToInt())
}
