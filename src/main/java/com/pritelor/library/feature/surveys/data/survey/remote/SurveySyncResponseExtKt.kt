/*
 * Converts the nullable sync-response objects into domain objects, asserting required fields with
 * !! so that a missing one throws. A survey's items are first built raw, stamped with their index
 * and the survey id, then passed through SurveyItemTransformer.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.RawSurveyItem
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.google.gson.Gson

private val gson = Gson()

internal fun SurveysSyncResponse.Data.Survey.Link.toLink(surveyId: String): Link {
    return Link(
            id!!,
            surveyId,
            !isDeleted,
            objectId!!,
            objectType!!
    )
}

/**
 * Active is the inverse of isDeleted, and version comes from the argument, not the survey.
 * Positions are assigned before null transform results are dropped, so gaps can remain: items 0, 1
 * and 2 with item 1 dropped keep positions 0 and 2.
 */
internal fun SurveysSyncResponse.Data.Survey.toSurvey(version: String?, surveyItemTransformer: SurveyItemTransformer): Survey {
    return Survey(
            id!!,
            name!!,
            !isDeleted,
            externalId,
            version,
            type!!,
            linkType!!,
            linkParent,
            isVisible,
            items!!
                    .mapIndexed { index, item -> item.toSurveyItem(index, id!!) }
                    .mapNotNull { surveyItemTransformer.transform(it) }
                    .toList()
    )
}

/**
 * Gson writes a null options or parameters field as the text "null", not as a SQL NULL.
 */
internal fun SurveysSyncResponse.Data.Survey.Item.toSurveyItem(index: Int, surveyId: String): RawSurveyItem {
    return RawSurveyItem(
            id!!,
            text!!,
            type!!,
            questionType,
            !isDeleted,
            index,
            externalId,
            surveyId,
            gson.toJson(options),
            gson.toJson(parameters)
    )
}
