package com.pritelor.mvi.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.model.MviListState
import com.pritelor.mvi.model.MviPartialState
import com.pritelor.mvi.model.MviViewModel
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A fragment that shows the list state of an [MviViewModel] in a [RecyclerView], with an
 * [EmptyView] for loading (state 1), errors (state -1) and an empty list (state 0).
 */
abstract class MviListFragment<VM, I : MviIntent, S : MviListState<VM>, PS : MviPartialState<S>> :
    AzimovFragmentImpl() {

    private var adapter: MviListAdapter<VM>? = null

    private var recyclerView: RecyclerView? = null

    private var emptyView: EmptyView? = null

    /**
     * Subscriptions that live from onStart to onStop.
     */
    protected val disposables = CompositeDisposable()

    /**
     * The view model whose states are shown.
     */
    abstract fun getViewModel(): MviViewModel<I, S, PS>

    /**
     * The list of the given fragment view.
     */
    abstract fun getRecyclerView(view: View): RecyclerView

    /**
     * The empty view of the given fragment view.
     */
    abstract fun getEmptyView(view: View): EmptyView

    /**
     * Stores the list position, so that it is restored when the list is shown again.
     */
    abstract fun updateListPosition(listPosition: Int)

    /**
     * Clears the stored list position once it was restored.
     */
    abstract fun resetListPosition()

    fun setAdapter(adapter: MviListAdapter<VM>) {
        this.adapter = adapter
    }

    /**
     * Throws IllegalStateException before [setAdapter] was called.
     */
    fun getAdapter(): MviListAdapter<VM> =
        adapter ?: throw IllegalStateException("No adapter set")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = getEmptyView(view)
        recyclerView = getRecyclerView(view).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = getAdapter()
        }
    }

    override fun onStart() {
        super.onStart()

        disposables.add(
            getViewModel().states
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { render(it) }
        )
    }

    override fun onStop() {
        // The first visible row is stored, so the list comes back there.
        (recyclerView?.layoutManager as? LinearLayoutManager)?.let {
            val position = it.findFirstVisibleItemPosition()
            if (position != RecyclerView.NO_POSITION) {
                updateListPosition(position)
            }
        }
        disposables.clear()

        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView?.adapter = null
        recyclerView = null
        emptyView = null
    }

    /**
     * Loading wins over an error, an error over data; an empty list shows the empty state.
     */
    protected open fun render(viewState: S) {
        val emptyView = emptyView ?: return
        when {
            viewState.loading -> showState(emptyView, 1)
            viewState.error != null -> showState(emptyView, -1)
            viewState.data.isEmpty() -> showState(emptyView, 0)
            else -> {
                emptyView.visibility = View.GONE
                showData(viewState)
            }
        }
    }

    private fun showState(emptyView: EmptyView, state: Int) {
        emptyView.state = state
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Shows the items, then scrolls to the stored position, if any, and clears it.
     */
    protected open fun showData(viewState: S) {
        val position = viewState.position
        disposables.add(
            getAdapter().setItems(viewState.data).subscribe {
                if (position != null) {
                    recyclerView?.scrollToPosition(position)
                    resetListPosition()
                }
            }
        )
    }
}
