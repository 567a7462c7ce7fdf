/*
 * Stores the survey and answer version strings in preferenceHelper's syncPreference under two
 * fixed keys. Each read and write is wrapped in an Rx Single or Completable, and the work runs
 * only when the stream is subscribed.
 */
package com.pritelor.library.feature.surveys.data

import com.pritelor.core.model.PreferenceHelper

import io.reactivex.Completable
import io.reactivex.Single

class DefaultSurveyVersionPersistence(private val preferenceHelper: PreferenceHelper) :
    SurveyVersionPersistence {

    override fun getSurveyVersion(): Single<String> = Single.create { emitter ->
        val result = preferenceHelper.syncPreference.getString2(KEY_SURVEY_VERSION, null)
        // A missing value is read with a null default and emitted as an empty string, so
        // subscribers never receive null.
        emitter.onSuccess(result.orEmpty())
    }

    override fun saveSurveyVersion(version: String?): Completable = Completable.create { emitter ->
        preferenceHelper.syncPreference.putString2(KEY_SURVEY_VERSION, version)
        emitter.onComplete()
    }

    override fun saveAnswerVersion(version: String?): Completable = Completable.create { emitter ->
        preferenceHelper.syncPreference.putString2(KEY_ANSWER_VERSION, version)
        emitter.onComplete()
    }

    override fun getAnswerVersion(): Single<String> = Single.create { emitter ->
        val result = preferenceHelper.syncPreference.getString2(KEY_ANSWER_VERSION, null)
        emitter.onSuccess(result.orEmpty())
    }

    companion object {
        /**
         * The two keys must stay distinct, or survey and answer versions would overwrite each
         * other.
         */
        private const val KEY_SURVEY_VERSION =
            "com.pritelor.library.feature.surveys.data.survey.version"
        private const val KEY_ANSWER_VERSION =
            "com.pritelor.library.feature.surveys.data.answer.version"
    }

}
