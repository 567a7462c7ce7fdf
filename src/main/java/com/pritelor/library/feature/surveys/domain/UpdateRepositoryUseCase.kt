/*
 * Source of survey update failures, exposed as a Flowable of Error results.
 */
package com.pritelor.library.feature.surveys.domain

import io.reactivex.Flowable

interface UpdateRepositoryUseCase {
  fun observeErrors(): Flowable<SurveyResultDTO.Error>
}
