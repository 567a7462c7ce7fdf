/*
 * Free-text answer holding a string or null; the transformer saves a non-null value as a
 * StringAnswer.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class TextQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDTO<String?>
