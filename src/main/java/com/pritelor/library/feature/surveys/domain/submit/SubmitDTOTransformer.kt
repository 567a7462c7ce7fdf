/*
 * Builds a SubmitDTO from a survey id, linked objects and an optional answer; the class is open so
 * the mapping can be overridden.
 */
package com.pritelor.library.feature.surveys.domain.submit

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

open class SubmitDTOTransformer {

    open fun createSubmitDTO(surveyId: String, linkedObjects: List<LinkedObjectDTO>, answer: SurveyAnswer?): SubmitDTO {
        // A null answer yields submitted = false.
        return SubmitDTO(surveyId, linkedObjects, answer?.submitted ?: false)
    }
}
