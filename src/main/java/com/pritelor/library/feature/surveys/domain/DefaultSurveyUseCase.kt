/*
 * Builds SurveyResultDTO values for a survey link: it asks SurveyRepository for the linked
 * surveys, then for each survey loads the saved answers of the given linked objects from
 * AnswerRepository and merges them into item DTOs through SurveyItemDTOTransformer. A repository
 * error becomes one SurveyResultDTO.Error, and a success becomes one SurveyResultDTO.Success
 * holding a SurveyDTO per survey. All the work is built as RxJava chains, so nothing runs until
 * the returned Observable is subscribed.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyLink
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable

import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

class DefaultSurveyUseCase(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository,
    private val transformer: SurveyItemDTOTransformer
) : SurveyUseCase {

    /**
     * surveyLinkDTO picks which surveys to load, while linkedObjectDTOs scopes the answers and is
     * copied into every SubmitDTO and item DTO.
     */
    override fun fetchSurveys(
        surveyLinkDTO: SurveyLinkDTO,
        linkedObjectDTOs: List<LinkedObjectDTO>,
    ): Observable<SurveyResultDTO> {
        // A null linkedObject stays null in the SurveyLink.
        val link = SurveyLink(
            surveyLinkDTO.linkType,
            surveyLinkDTO.surveyType,
            surveyLinkDTO.linkedObject?.let { LinkedObject(it.type, it.id) },
            surveyLinkDTO.linkParent
        )

        val surveyResultObservable = surveyRepository.getLinkedSurveys(link).toObservable()
        // Each repository result is turned into its own inner Observable, so a repository that
        // emits several results yields several SurveyResultDTOs.
        return surveyResultObservable.flatMap { result ->
            when (result) {
                is SurveyResult.Success -> buildSuccessResult(result, linkedObjectDTOs)
                is SurveyResult.Error -> buildErrorResult(result)
            }
        }
    }

    private fun buildErrorResult(error: SurveyResult.Error): Observable<SurveyResultDTO> {
        return Observable.just(SurveyResultDTO.Error(error.reason))
    }

    private fun buildSuccessResult(
        success: SurveyResult.Success,
        linkedObjectDTOs: List<LinkedObjectDTO>
    ): Observable<SurveyResultDTO> {
        // flatMap runs the answer lookup for each survey, and toList waits until all of them
        // complete, giving one list; an empty surveys list gives Success(emptyList()). RxJava's
        // flatMap does not keep source order when inner streams emit asynchronously, so the list
        // order may differ from success.surveys.
        val surveyResultObservable = Flowable
            .fromIterable(success.surveys)
            .flatMap { survey ->
                answerRepository
                    .loadAnswers(
                        surveyId = survey.id,
                        linkedObjects = linkedObjectDTOs.map { LinkedObject(it.type, it.id) }
                    )
                    .compose(mapAnswers(survey, linkedObjectDTOs))
            }.toList().toObservable()
        return surveyResultObservable.map { SurveyResultDTO.Success(it) }
    }

    /**
     * Keeps only successful AnswerResults and takes the first SurveyAnswer among them. Failed
     * results are dropped, and if none arrives before completion, a blank unsubmitted SurveyAnswer
     * with no answers is used, so every survey still yields one SurveyDTO.
     */
    private fun mapAnswers(
        survey: Survey,
        linkedObjectDTOs: List<LinkedObjectDTO>
    ): FlowableTransformer<AnswerResult, SurveyDTO> {
        // Answers are keyed by surveyItemId, and a later answer with the same id replaces an
        // earlier one. Each survey item is looked up by its id: with items a, b and c and answers
        // for a and c, item b goes to the transformer with a null answer. Items for which the
        // transformer returns null are left out.
        return FlowableTransformer { answerResultFlowable ->
            answerResultFlowable
                .filter { it is AnswerResult.Success }
                .ofType(AnswerResult.Success::class.java)
                .flatMap { Flowable.fromIterable(it.surveyAnswers) }
                .first(
                    SurveyAnswer(
                        surveyId = survey.id,
                        linkedObjects = linkedObjectDTOs.map { LinkedObject(it.type, it.id) },
                        submitted = false,
                        answers = emptyList()
                    )
                )
                .toFlowable()
                .flatMap { surveyAnswer ->
                    Flowable
                        .fromIterable(surveyAnswer.answers)
                        .toMap { answer -> answer.surveyItemId }
                        .toFlowable()
                        .switchIfEmpty(object : Publisher<Map<String, Answer<*>>> {
                            override fun subscribe(subscriber: Subscriber<in Map<String, Answer<*>>>) {
                                emptyMap<String, Answer<*>>()
                            }
                        })
                        .map { answersMap ->
                            survey.items.mapNotNull { item ->
                                transformer.toItemDTO(
                                    surveyId = survey.id,
                                    linkedObjects = linkedObjectDTOs,
                                    surveyItem = item,
                                    answer = answersMap[item.id]
                                )
                            }
                        }
                        .map { surveyItemDTOs ->
                            SurveyDTO(
                                survey.id,
                                survey.title,
                                SubmitDTO(
                                    survey.id,
                                    linkedObjectDTOs,
                                    surveyAnswer.submitted
                                ),
                                surveyItemDTOs
                            )
                        }
                }
        }
    }
}
