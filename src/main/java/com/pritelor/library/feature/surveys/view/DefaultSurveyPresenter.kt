/*
 * Turns a survey view's user events into one stream of view states and renders them on the main
 * thread. Each binder maps one kind of event (linked-object clicks, submit-enable changes, answer
 * changes, submit clicks) into partial states. bindIntents merges these partial states and folds
 * them with scan, starting from a loading state. The load stream is shared: a successful submit
 * resubscribes to it to reload surveys. The subscription is added to one CompositeDisposable on
 * attachView and cleared on detachView.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.LoginInteractor
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import com.pritelor.library.feature.surveys.domain.answer.AnswerResultDTO
import com.pritelor.library.feature.surveys.domain.submit.SubmitResultDTO
import com.pritelor.library.feature.surveys.view.error.SurveyPresentationException
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.state.PartialSurveyViewState
import com.pritelor.library.feature.surveys.view.state.SurveyViewState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class DefaultSurveyPresenter(
        private val component: SurveysAppComponent,
        private val loginInteractor: LoginInteractor,
        private val transformer: SurveyItemViewModelTransformer
) : SurveyPresenter() {

    private val disposables = CompositeDisposable()

    /**
     * Replays the last clicked linked object to each later subscriber, so resubscribing from the
     * submit flow loads it again. Every click checks login first and yields Login instead of
     * loading when isLoggedIn is false.
     */
    private fun SurveyView.bindLoadingIntent(): Observable<PartialSurveyViewState> =
            linkedObjectClicks()
                    .replay(1)
                    .autoConnect()
                    .flatMap { linkedObject ->
                        loginInteractor.isLoggedIn()
                                .flatMap { isLoggedIn ->
                                    if (isLoggedIn) {
                                        loadSurveyState(linkedObject)
                                    } else {
                                        Observable.just(PartialSurveyViewState.Login())
                                    }
                                }
                    }

    /**
     * Emits Loading, then each result of the repository's error stream, then the related surveys,
     * which are fetched only after that stream completes.
     */
    private fun loadSurveyState(model: LinkedObjectViewModel): Observable<PartialSurveyViewState> {
        val repositoryUseCase = component.createUpdateRepositoryUseCase()
        val fetchSurveys = with(component.createRelatedSurveysUseCase()) {
            fetchRelatedSurveys(LinkedObjectDTO(type = model.type, id = model.id))
        }

        // shared by the error stream and the completion that triggers the survey fetch
        val repoResultOverall = repositoryUseCase.observeErrors().publish().autoConnect(2)
        // ignoreElements keeps repository items from reaching the view twice, since the merge
        // below already emits them. The fetch starts when the stream completes and never if it
        // fails, and autoConnect(2) waits for both subscribers so neither misses items.
        val combinedResultOverall = repoResultOverall.ignoreElements().andThen(fetchSurveys)

        return Observable.merge(
                repoResultOverall.toObservable(),
                combinedResultOverall)
                .map { result ->
                    when (result) {
                        is SurveyResultDTO.Success -> result.toDataState()
                        is SurveyResultDTO.Error -> {
                            // An Error without a reason still becomes an Error state, with a new,
                            // empty Throwable as its cause.
                            if (result.reason != null) {
                                PartialSurveyViewState.Error(result.reason)
                            } else {
                                PartialSurveyViewState.Error(
                                        SurveyPresentationException("Unable to retrieve surveys from RelatedSurveyUseCase", Throwable())
                                )
                            }
                        }
                    }
                }
                .startWith(PartialSurveyViewState.Loading())
    }


    /**
     * Each true from submitEnabledChanges becomes a Login state; false is dropped.
     */
    private fun SurveyView.bindLoginIntent(): Observable<PartialSurveyViewState.Login> {
        return submitEnabledChanges()
                .filter { it }
                .map { PartialSurveyViewState.Login() }
    }

    /**
     * One save use case serves all answer changes; flatMap runs saves concurrently, so results can
     * arrive out of input order.
     */
    private fun SurveyView.bindAnswerIntent(): Observable<PartialSurveyViewState.Answer> {
        val saveUseCase = component.createSaveAnswerUseCase()
        return answerChanges()
                .flatMap { viewModel ->
                    val dto = transformer.toAnswerDTO(viewModel)
                    // Answers the transformer cannot map to a DTO are dropped without saving.
                    if (dto != null) {
                        saveUseCase.saveAnswer(dto).toObservable()
                    } else {
                        Observable.empty<AnswerResultDTO>()
                    }
                }
                .filter { it is AnswerResultDTO.Success }
                .cast(AnswerResultDTO.Success::class.java)
                .flatMap { result ->
                    transformer.toAnswerViewModel(result.answer)?.let {
                        // Failed saves were already filtered out above; a saved answer with no
                        // view model is dropped as well.
                        Observable.just(it)
                    } ?: Observable.empty()
                }
                .map { answer ->
                    PartialSurveyViewState.Answer(answer, transformer)
                }
    }

    /**
     * Each submit click is sent once. publish().autoConnect(2) shares the outcome between the
     * state mapping and the reload branch, and it connects only when both have subscribed.
     */
    private fun SurveyView.bindSubmitIntent(login: Observable<PartialSurveyViewState>): Observable<PartialSurveyViewState> {
        val submitUseCase = component.createSubmitSurveyUseCase()
        val submissionResult = submitClicks()
                .map { transformer.toSubmitDTO(it) }
                .flatMap { submitUseCase.submitSurvey(it) }
                .publish()
                .autoConnect(2)

        // a successful submit reloads the surveys until the next linked object arrives; the one
        // replayed at subscription is skipped
        return submissionResult
                .map { result ->
                    when (result) {
                        is SubmitResultDTO.Success -> PartialSurveyViewState.Submit(transformer.toSurveySubmitViewModel(result.submitSurveyDTO))
                        is SubmitResultDTO.Error -> PartialSurveyViewState.Error(
                                SurveyPresentationException("Unable to submit survey to SubmitSurveyUseCase", result.reason)
                        )
                    }
                }
                .mergeWith(submissionResult
                        .filter { it is SubmitResultDTO.Success }
                        .flatMap { login.takeUntil(linkedObjectClicks().skip(1)) })
    }

    /**
     * Chooses Empty when the transformer yields no view models, else Data holding them.
     */
    private fun SurveyResultDTO.Success.toDataState(): PartialSurveyViewState {
        val viewModels = transformer.toSurveyItemViewModels(surveys)
        return if (viewModels.isEmpty()) {
            PartialSurveyViewState.Empty()
        } else {
            PartialSurveyViewState.Data(viewModels)
        }
    }

    /**
     * clear, unlike dispose, keeps the CompositeDisposable usable, so a later attachView can add a
     * new subscription.
     */
    override fun detachView() {
        super.detachView()
        disposables.clear()
    }

    /**
     * super runs first because bindIntents reads view and binds nothing while it is null.
     */
    override fun attachView(view: SurveyView) {
        super.attachView(view)
        bindIntents()
    }

    fun bindIntents() {
        view?.apply {
            val actionLoad = bindLoadingIntent()
            val actionLogin = bindLoginIntent()
            val actionAnswer = bindAnswerIntent()
            // actionLoad is passed in so a successful submit can resubscribe to it and reload
            // surveys.
            val actionSubmit = bindSubmitIntent(actionLoad)
            // scan emits this state before any event, so the view first renders loading; each
            // partial state then reduces the previous state.
            val defaultState = SurveyViewState(loading = true)
            // distinctUntilChanged skips renders when a reduce returns an equal state; work
            // subscribes on the io scheduler and renders on the main thread.
            val stateChanges = Observable.merge(
                    actionLoad,
                    actionLogin,
                    actionAnswer,
                    actionSubmit)
                    .scan(defaultState) { state, changes -> changes.reduce(state) }
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ newState ->
                        this@DefaultSurveyPresenter.view?.render(newState)
                    }, { error ->
                        this@DefaultSurveyPresenter.view?.render(SurveyViewState(error = error))
                    })

            // detachView clears this subscription; after onError it has already ended, so no
            // further states render until the next attachView.
            disposables.add(stateChanges)
        }
    }
}
