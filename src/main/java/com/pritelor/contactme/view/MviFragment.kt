package com.pritelor.contactme.view

import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.model.MviPartialState
import com.pritelor.mvi.model.MviState
import com.pritelor.mvi.model.MviViewModel
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.pojo.Nav
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A screen that shows the states of an MVI view model: it renders each state on the main thread
 * from onStart to onStop.
 */
abstract class MviFragment<VM : MviViewModel<I, S, PS>, I : MviIntent, S : MviState, PS : MviPartialState<S>> :
    AzimovFragmentImpl() {

    /**
     * Subscriptions that live from onStart to onStop.
     */
    protected val disposables = CompositeDisposable()

    abstract val viewModel: MviViewModel<I, S, PS>

    /**
     * The navigation this screen was opened with, carrying the object it is about; null when none.
     */
    val navDetails: Nav?
        get() = getNav()

    /**
     * Shows one state.
     */
    abstract fun render(viewState: S)

    override fun onStart() {
        super.onStart()
        disposables.add(
            viewModel.states
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { render(it) }
        )
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
