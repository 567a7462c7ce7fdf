/*
 * Keeps answers locally through the local data source and exchanges them with a remote source,
 * passing the stored answer version, or null when none is stored, on each remote call. Remote
 * results are cached locally one survey answer at a time and merged into a single AnswerResult.
 * Only a fully successful cache advances the stored version. Failures surface as
 * AnswerResult.Error items rather than as stream errors.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.SurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteSurveyResult

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

class DefaultAnswerRepository(
    private val localDataSource: AnswerDataSource,
    private val remoteDataSource: AnswerRemoteDataSource,
    private val versionPersistence: SurveyVersionPersistence,
    private val remoteSyncEnabled: Boolean
) : AnswerRepository {

    override fun saveAnswer(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SaveAnswerResult> {
        // Writes only to the local source; this method makes no remote call.
        return localDataSource.saveAnswer(surveyId, linkedObjects, answer)
    }

    /**
     * Reads the stored version before calling the remote source, and an empty stored version is
     * passed as null. With remote sync disabled, the stream completes with no items at all, not
     * even a Success.
     */
    override fun syncAnswers(): Flowable<AnswerResult> {
        return versionPersistence.getAnswerVersion()
            .flatMapPublisher { version ->
                if (remoteSyncEnabled) {
                    remoteDataSource.fetchAnswers(version.takeIf(String::isNotEmpty))
                } else {
                    Flowable.empty()
                }
            }
            .compose(createRemoteResultTransformer())
    }

    override fun submitAnswers(
        surveyAnswers: List<SurveyAnswer>
    ): Flowable<AnswerResult> {
        // Unlike syncAnswers, this ignores remoteSyncEnabled and always calls the remote source
        // with the given answers.
        return versionPersistence.getAnswerVersion()
            .flatMapPublisher { version ->
                remoteDataSource
                    .syncAnswers(surveyAnswers, version.takeIf(String::isNotEmpty))
                    .compose(createSubmitTransformer(surveyAnswers))
            }
    }

    override fun loadAnswers(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult> {
        return localDataSource.loadAnswers(surveyId, linkedObjects)
    }

    // After caching the remote result, reloads the submitted answers locally; a caching error is emitted first.
    private fun createSubmitTransformer(
        surveyAnswers: List<SurveyAnswer>
    ): FlowableTransformer<AnswerRemoteSurveyResult, AnswerResult> {
        // concatMap handles each remote result fully before the next one, so their outputs never
        // interleave.
        return FlowableTransformer { remote ->
            remote.concatMap { remoteAnswerResult ->
                when (remoteAnswerResult) {
                    is AnswerRemoteSurveyResult.Success -> createSuccessFlowable(
                        remoteAnswerResult
                    ).flatMap { anyErrors ->
                        val localSaveFlow = Flowable.fromIterable(surveyAnswers)
                            .flatMap { surveyAnswer ->
                                localDataSource.loadAnswers(
                                    surveyAnswer.surveyId,
                                    surveyAnswer.linkedObjects
                                )
                            }
                            .compose(createCombineSurveyAnswerTransformer())
                        // The reload runs even when caching failed. Subscribers then get the Error
                        // first and the reloaded answers after it, which is two items instead of
                        // one.
                        if (anyErrors is AnswerResult.Error) {
                            localSaveFlow.startWith(anyErrors)
                        } else {
                            localSaveFlow
                        }
                    }
                    is AnswerRemoteSurveyResult.Error -> createErrorFlowable(remoteAnswerResult)
                }
            }
        }
    }

    /**
     * Maps each remote result to exactly one AnswerResult, in order: cache-and-save for Success,
     * and a wrapped Error otherwise.
     */
    private fun createRemoteResultTransformer():
        FlowableTransformer<AnswerRemoteSurveyResult, AnswerResult> {
        return FlowableTransformer { remote ->
            remote.concatMap { when (it) {
                    is AnswerRemoteSurveyResult.Success ->
                        createSuccessFlowable(it)
                    is AnswerRemoteSurveyResult.Error ->
                        createErrorFlowable(it)
                }
            }
        }
    }

    /**
     * Keeps the remote reason, which may be null, as the Error's cause.
     */
    private fun createErrorFlowable(
        error: AnswerRemoteSurveyResult.Error
    ): Flowable<AnswerResult> {
        return Flowable.just(
            AnswerResult.Error(
                error.reason
            )
        )
    }

    private fun createCombineSurveyAnswerTransformer():
        FlowableTransformer<AnswerResult, AnswerResult> {
        return FlowableTransformer { localResultFlow ->
            localResultFlow
                .reduceWith<AnswerResult>({ AnswerResult.Success(emptyList()) }) { acc, next ->
                    when {
                        acc is AnswerResult.Error -> acc
                        next is AnswerResult.Error -> next
                        acc is AnswerResult.Success && next is AnswerResult.Success -> {
                            val newList = arrayListOf<SurveyAnswer>()
                            newList.addAll(acc.surveyAnswers)
                            newList.addAll(next.surveyAnswers)
                            AnswerResult.Success(newList)
                        }
                        else -> AnswerResult.Error(IllegalStateException("Unknown error saving SurveyAnswers"))
                    }
                }
                .toFlowable()
        }
    }

    /**
     * Caches each remote survey answer, merges the outcomes and emits exactly one item. Only a
     * successful merge saves success.version, and if that save fails the success is replaced by an
     * Error. A caching Error leaves the stored version unchanged, so the next sync passes the old
     * one.
     */
    private fun createSuccessFlowable(success: AnswerRemoteSurveyResult.Success): Flowable<AnswerResult> {
        return Flowable.fromIterable(success.surveys)
            .flatMap { surveyAnswer ->
                localDataSource.cacheSurveyAnswer(surveyAnswer)
            }
            .compose(createCombineSurveyAnswerTransformer())
            .flatMap {
                when (it) {
                    is AnswerResult.Success -> versionPersistence
                        .saveAnswerVersion(success.version)
                        .andThen(Flowable.just<AnswerResult>(it))
                        .onErrorReturnItem(
                            AnswerResult.Error(
                                Throwable(
                                    "Unable to save version"
                                )
                            )
                        )
                    is AnswerResult.Error -> Flowable.just(it)
                }
            }
    }
}
