package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.View
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.library.feature.schedule.view.state.MviDataState
import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.model.MviPartialState
import com.pritelor.mvi.model.MviViewModel
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.disposables.CompositeDisposable

/**
 * A MVI Fragment that displays certain data as
 * returned by the ViewState
 */
abstract class MviDataFragment<VM : Any, I : MviIntent, S : MviDataState<VM>, PS : MviPartialState<S>> :
    AzimovFragmentImpl(), IMvpView {

    /**
     * Created once per fragment, not once per view, while onDestroyView calls clear() on it each
     * time the view is destroyed.
     */
    protected open val disposables = CompositeDisposable()

    /**
     * The view model used
     */
    abstract val viewModel: MviViewModel<I, S, PS>

    /**
     * The empty view to be used for displaying progress, empty state and errors
     */
    protected open lateinit var emptyView: EmptyView

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // emptyView is lateinit, so calling render or any show method before this line throws
        // UninitializedPropertyAccessException.
        emptyView = createEmptyView(view)
    }

    /**
     * Create an [EmptyView] that will be used
     * @param view the view where the empty view will reside
     * @return an instance of [EmptyView]
     */
    abstract fun createEmptyView(view: View): EmptyView

    /**
     * Show data based on the current [S] state
     * @param viewState The view State
     */
    protected abstract fun showData(viewState: S)

    /**
     * Render the screen based on the viewState
     * @param viewState The view state
     */
    protected open fun render(viewState: S) {
        // The order sets precedence. Loading wins over an error or data in the same state, and an
        // error wins over data. Only a state with no error and non-null data reaches showData.
        if (viewState.isLoading) {
            showLoading()
        }
        else if (viewState.error != null) {
            showError(viewState.error)
        }
        else if (viewState.data == null) {
            showEmptyState()
        }
        else {
            showData(viewState)
        }
    }

    /**
     * Show Empty view state
     */
    protected open fun showEmptyState() {
        emptyView.state = 0
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Show an error state
     * @param e the error
     */
    protected open fun showError(e: Throwable?) {
        // The error is not passed to emptyView; only the state changes, so e may be null.
        emptyView.state = -1
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Show loading state
     */
    protected open fun showLoading() {
        emptyView.state = 1
        emptyView.visibility = View.VISIBLE
    }
}
