package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

/**
 * Result of saving a survey answer.
 */
sealed class SaveAnswerResult {
    /**
     * @property surveyId survey that this result relates to.
     * @property linkedObjects objects that linked to this survey.
     * @property answer of this survey.
     */
    data class Success(
        val surveyId: String,
        val linkedObjects: List<LinkedObject>,
        val answer: Answer<*>
    ) : SaveAnswerResult()

    /**
     * @property reason for this error result, but this may be null.
     */
    data class Error(
        val reason: Throwable?
    ) : SaveAnswerResult()
}
