/*
 * Turns filter intents into a stream of view states. Each intent is mapped to partial states,
 * which are merged and folded over the previous state with scan, and the latest state is replayed
 * to late subscribers. An Initialize intent looks up a use case by filter id and stores it in
 * filtersUseCase. Update and Reset read that field and emit an Error until a use case is set, and
 * the Apply callback does nothing in that case. While its use case stays current, the Initialize
 * stream recomputes filter counts whenever the filters or the filterables change.
 */
package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.state.FilterViewState
import com.pritelor.library.feature.filters.view.state.PartialFilterViewState
import com.pritelor.mvi.model.MviViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

open class MviFilterViewModel(
        protected open val filtersAppComponent: FiltersAppComponent,
        protected open val transformer: FilterViewModelTransformer
) : MviViewModel<MviFilterIntent, FilterViewState, PartialFilterViewState>() {

    /**
     * startWith emits this first, so scan always receives a Loading partial before any intent from
     * the view.
     */
    override val initialIntent: MviFilterIntent.Loading = MviFilterIntent.Loading

    /**
     * Seed for scan: every emitted state is produced from this one by successive reduce calls.
     */
    override val initialState: FilterViewState = FilterViewState(true)

    // Connects upstream on the first subscriber; the connection is kept so it can be disposed in onCleared.
    val filterViewState: Observable<FilterViewState> by lazy {
        this.intentSubject
                .startWith(initialIntent)
                .flatMap {
                    // flatMap merges the partial streams, so an Initialize stream keeps emitting
                    // while later intents are reduced against the same state, until an Initialize
                    // for another filter id replaces its use case.
                    mapIntent(it)
                }
                .scan(initialState) { previousState, partialStateChange ->
                    partialStateChange.reduce(previousState)
                }
                .subscribeOn(Schedulers.io())
                .replay(1)
                .autoConnect(1, Consumer {
                    // autoConnect passes the upstream subscription here, so it can be disposed
                    // later.
                    disposable = it
                })
    }

    /**
     * Stays null until filterViewState gets its first subscriber; if nothing ever subscribed,
     * onCleared has nothing to dispose.
     */
    protected var disposable: Disposable? = null

    /**
     * Only handleInitialize assigns this; it is null before any Initialize and when the registry
     * finds no use case for the id.
     */
    protected open var filtersUseCase: FiltersUseCase? = null

    override fun onCleared() {
        super.onCleared()
        // Disposing the connection stops the whole intent pipeline, including any running
        // Initialize stream.
        disposable?.dispose()
    }

    override fun mapIntent(intent: MviFilterIntent): Observable<PartialFilterViewState> =
            when (intent) {
                is MviFilterIntent.Initialize -> this.handleInitialize(intent)
                is MviFilterIntent.Update -> this.handleUpdate(intent)
                is MviFilterIntent.UpdateState -> this.handleUpdateState(intent)
                is MviFilterIntent.Apply -> this.applyFilter()
                is MviFilterIntent.Loading -> Observable.just(PartialFilterViewState.Loading())
                is MviFilterIntent.Reset -> this.resetFilters()
            }

    /**
     * Apply carries a callback instead of data: the reducer supplies the current filters, which
     * are written to the use case as name and current value pairs.
     */
    protected open fun applyFilter(): Observable<PartialFilterViewState> =
            Observable.just(PartialFilterViewState.Apply { currentFilters ->
                this.filtersUseCase?.setValues(currentFilters.map {
                    FilterValue(it.name, it.currentValue)
                })
            })

    /**
     * Restores each unique filter's value and skips filters whose value is null.
     */
    protected open fun resetFilters(): Observable<PartialFilterViewState> =
            this.filtersUseCase?.let { filterUseCase ->
                Observable.just(PartialFilterViewState.UpdateValues(filterUseCase.getUniqueFilters().mapNotNull { it.value }))
            } ?: Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))

    /**
     * Count carries a predicate builder so the reducer can recount with the new value at the given
     * index; the lambda captures the use case that is current when the intent is handled.
     */
    protected open fun handleUpdate(intent: MviFilterIntent.Update): Observable<PartialFilterViewState> =
            this.filtersUseCase?.let { filterUseCase ->
                Observable.just(PartialFilterViewState.Count(
                        filterIndex = intent.index,
                        newValue = intent.filterValue,
                        filterPredicate = { values -> filterUseCase.createPredicate(values) }
                ))
            } ?: Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))

    /**
     * Needs no use case, so this works even before Initialize.
     */
    protected open fun handleUpdateState(intent: MviFilterIntent.UpdateState): Observable<PartialFilterViewState> =
        Observable.just(PartialFilterViewState.UpdateFilterState(
            newState = intent.newState,
            index = intent.index
        ))

    /**
     * A repeated Initialize for the current id yields nothing, so loading is not restarted. When
     * no use case is set and the id is null, both sides are null and the result is also empty
     * rather than an error.
     */
    protected open fun handleInitialize(intent: MviFilterIntent.Initialize): Observable<PartialFilterViewState> =
            if (filtersUseCase?.filterId == intent.filterId) {
                Observable.empty()
            } else {

                // A null filterId sets the field to null, which leads to the not-found Error
                // below.
                filtersUseCase = intent.filterId?.let {
                    this.filtersAppComponent.filterRegistry.findUseCase(intent.filterId)
                }

                // combineLatest emits once both sources have emitted, then again on every change
                // of either. An error from either source becomes one Error partial, and the stream
                // ends there.
                this.filtersUseCase?.let { filtersUseCase ->
                    Observables.combineLatest(
                            this.transformer.transform(filtersUseCase),
                            filtersUseCase.observeFilterables()
                    ).map<PartialFilterViewState> {
                        val (filters, filterables) = it
                        // Builds the predicate from each filter's current value. Example: with 10
                        // filterables of which 3 pass, maxCount is 10 and currentCount is 3.
                        val filteringPredicate: (Filterable) -> Boolean = filtersUseCase.createPredicate(filters.map { filterViewModel ->
                            filterViewModel.currentValue
                        })
                        PartialFilterViewState.InitialData(
                                FilterDataViewModel(
                                        filters = filters,
                                        maxCount = filterables.size,
                                        currentCount = filterables.filter { filterable ->
                                            filteringPredicate(filterable)
                                        }.size,
                                        countList = filterables)
                        )
                    }
                            .subscribeOn(Schedulers.io())
                            .takeWhile { this.filtersUseCase === filtersUseCase }
                            .onErrorReturn { PartialFilterViewState.Error(it) }
                            .startWith(PartialFilterViewState.Loading())
                } ?: Observable.just(PartialFilterViewState.Error(Throwable("Use Case for filter id ${intent.filterId} not found.")))
            }
}
