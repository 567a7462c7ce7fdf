/*
 * Contract for reading and saving two version strings, one for surveys and one for answers, as Rx
 * Single and Completable streams.
 */
package com.pritelor.library.feature.surveys.data

import io.reactivex.Completable
import io.reactivex.Single

interface SurveyVersionPersistence {
    fun getSurveyVersion(): Single<String>
    fun saveSurveyVersion(version: String?): Completable

    fun saveAnswerVersion(version: String?): Completable
    fun getAnswerVersion(): Single<String>
}
