package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer

/**
 * Converts [LinkedObject] to [AnswersSyncRequest.Survey.LinkedObject]
 */
fun LinkedObject.toAnswerRequestLinkedObject(): AnswersSyncRequest.Survey.LinkedObject = AnswersSyncRequest.Survey.LinkedObject(
        id = this.id,
        type = this.type
)

/**
 * Converts a [SurveyAnswer] to [AnswersSyncRequest.Survey]
 */
fun SurveyAnswer.toAnswerRequestSurvey(): AnswersSyncRequest.Survey =
        AnswersSyncRequest.Survey(
                id = surveyId,
                linkedObjects = linkedObjects.map { it.toAnswerRequestLinkedObject() },
                questions = answers
        )

/**
 * Converts a [AnswersSyncResponse.Data.Survey.Link] to a [LinkedObject]
 */
fun AnswersSyncResponse.Data.Survey.Link.toLinkedObject(): LinkedObject =
        LinkedObject(
                type = type!!,
                id = id!!
        )

/**
 * Converts a [AnswersSyncResponse.Data.Survey] to a [SurveyAnswer]
 */
fun AnswersSyncResponse.Data.Survey.toSurveyAnswer(): SurveyAnswer =
        SurveyAnswer(
                surveyId = id!!,
                linkedObjects = links.map { it.toLinkedObject() },
                submitted = submitted,
                answers = questions!!
        )
