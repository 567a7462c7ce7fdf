/*
 * Multi-select answer whose value is a list of strings or null, and which is saved as an
 * ArrayAnswer.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class MultiSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>?
) : AnswerDTO<List<String>?>
