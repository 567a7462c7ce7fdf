package com.pritelor.mvi.model

import androidx.lifecycle.ViewModel
import com.pritelor.mvi.intent.MviIntent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

/**
 * The view model of an MVI screen. The view sends intents through [processIntent]; each intent is
 * mapped to partial states by [mapIntent], and each partial state is reduced onto the previous full
 * state, starting from [initialState] with [initialIntent].
 *
 * @param I the intent type
 * @param S the full state type
 * @param PS the partial state type
 */
abstract class MviViewModel<I : MviIntent, S : MviState, PS : MviPartialState<S>> : ViewModel() {

    /**
     * Intents sent by the view; serialized, so intents may be sent from any thread, and kept, so an
     * intent sent before the states are subscribed (a fragment's onCreate) still reaches them.
     */
    protected val intentSubject: Subject<I> = ReplaySubject.create<I>().toSerialized()

    /**
     * The intent processed first, before any intent sent by the view.
     */
    abstract val initialIntent: I

    /**
     * The state that the first partial state is reduced onto.
     */
    abstract val initialState: S

    private var statesDisposable: Disposable? = null

    /**
     * The full states. Built on first read; replays the latest state to late subscribers and
     * stays connected until the view model is cleared.
     */
    open val states: Observable<S> by lazy {
        intentSubject
            .startWith(initialIntent)
            .flatMap { mapIntent(it) }
            .scan(initialState) { previousState: S, partialState: PS -> partialState.reduce(previousState) }
            .replay(1)
            .autoConnect(1) { statesDisposable = it }
    }

    /**
     * Sends an intent from the view.
     */
    open fun processIntent(intent: I) {
        intentSubject.onNext(intent)
    }

    /**
     * Maps an intent to the partial states it produces.
     */
    protected abstract fun mapIntent(intent: I): Observable<PS>

    override fun onCleared() {
        super.onCleared()
        statesDisposable?.dispose()
    }
}
