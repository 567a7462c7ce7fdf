package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.mvi.model.MviViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Creates a MVI View model for the schedule
 */
abstract class MviScheduleViewModel(scheduleAppComponent: ScheduleAppComponent,
                            transformer: ScheduleViewModelTransformer) :
    MviViewModel<MviScheduleIntent, ScheduleViewState, PartialScheduleViewState>() {

    /**
     * The app component holding all the data needed by the model
     */
    protected val appComponent: ScheduleAppComponent

    /**
     * The view model transformer used to convert models and actions into view models
     */
    protected val viewModelTransformer: ScheduleViewModelTransformer

    private val viewStateLazy = lazy {
        // This is built on the first read of viewState, so intentSubject and lastIntent are read
        // then, not at construction. scan folds each partial state into the previous full state,
        // starting from get(). replay(1) gives late subscribers the latest state. autoConnect
        // connects on the first subscriber and never disconnects, so only viewStateDisposable ends
        // the upstream.
        intentSubject.startWith(initialIntent)
            .flatMap { mapIntent(it) }
            .scan(initialState) { previousState: ScheduleViewState,
                                               currentState: PartialScheduleViewState ->
                currentState.reduce(previousState)
            }
            .subscribeOn(Schedulers.io())
            .replay(1)
            .autoConnect(1, Consumer { disposable ->
                viewStateDisposable = disposable
            })
    }

    /**
     * The view state
     */
    open val viewState: Observable<ScheduleViewState>
        get() = viewStateLazy.value

    /**
     * The disposable for the viewstate
     */
    private var viewStateDisposable: Disposable? = null


    /**
     * Both vals are assigned here. viewStateLazy is declared earlier but does not run until first
     * read.
     */
    init {
        // initialize our app component for this view model
        this.appComponent = scheduleAppComponent

        // initialize the transformer
        this.viewModelTransformer = transformer
    }

    /**
     * Perform any initialization and injection needed by the model
     */
    abstract fun initialize(scheduleInitializer: ScheduleInitializer)

    override fun onCleared() {
        super.onCleared()

        // This is null if viewState was never subscribed, because autoConnect only hands over its
        // disposable when it connects.
        viewStateDisposable?.dispose()
    }
}
