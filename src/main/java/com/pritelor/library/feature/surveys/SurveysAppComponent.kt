/*
 * Declares the use-case factories that the surveys app component exposes. In
 * DefaultSurveysAppComponent, each call builds a new use case over lazily shared repositories, so
 * callers get a different instance every time.
 */
package com.pritelor.library.feature.surveys

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.surveys.domain.UpdateRepositoryUseCase
import com.pritelor.library.feature.surveys.domain.answer.SaveAnswerUseCase
import com.pritelor.library.feature.surveys.domain.related.RelatedSurveysUseCase
import com.pritelor.library.feature.surveys.domain.submit.SubmitSurveyUseCase

interface SurveysAppComponent : AppComponent {
    fun createSubmitSurveyUseCase(): SubmitSurveyUseCase
    fun createUpdateRepositoryUseCase(): UpdateRepositoryUseCase
    fun createSaveAnswerUseCase(): SaveAnswerUseCase
    fun createRelatedSurveysUseCase(): RelatedSurveysUseCase
}
