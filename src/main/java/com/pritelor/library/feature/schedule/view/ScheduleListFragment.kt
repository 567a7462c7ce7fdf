/*
 * An abstract MVI fragment that shows a list of schedule view models in a RecyclerView and
 * switches between the list and the empty, error and loading views. Subclasses supply the layout
 * ids and a screen component. onViewCreated builds the adapter before calling super, then creates
 * the layout manager and wires up the RecyclerView, so both exist before the list is set up.
 * showData pushes items into the adapter asynchronously, restores a saved scroll position once and
 * clears it with an intent, then hands any ready take-over action to the action registry.
 */
package com.pritelor.library.feature.schedule.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.handleAction
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.SessionsScreenComponent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.mvi.view.MviListAdapter
import com.selbero.azimov.Controller
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

abstract class ScheduleListFragment :
    MviDataFragment<List<ScheduleViewModel>, MviScheduleListIntent, ScheduleListViewState, PartialScheduleListViewState>() {

    protected open lateinit var recyclerView: RecyclerView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var listViewAdapter: MviListAdapter<ScheduleViewModel>

    abstract val layoutId: Int

    abstract val recyclerViewId: Int

    abstract val emptyViewId: Int

    abstract val screenComponent: SessionsScreenComponent

    /**
     * Passed to the adapter; onDestroyView cancels only its children, so the parent Job stays
     * active and the same scope can serve the next view.
     */
    protected open val coroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    protected open val appComponent: ScheduleAppComponent = Product.getInstance().getAppComponent()

    protected open val actionRegistry: ActionRegistry = Product.getInstance().getAppComponent<ActionComponent>().actionRegistry

    /**
     * Clicks on action models inside list rows are turned into Action intents for the view model.
     */
    protected open val onActionModelClick = { actionModel: ActionModel ->
        sendIntent(MviScheduleListIntent.Action(actionModel))
    }

    /**
     * Saves the current position in the list
     */
    private fun updateListPosition(position: Int) {
        // The position is kept in the view state so a later showData can scroll back to it.
        viewModel.processIntent(MviScheduleListIntent.UpdateListPosition(position))
    }

    protected open fun sendIntent(intent: MviScheduleListIntent) {
        viewModel.processIntent(intent)
    }

    /**
     * Does nothing unless the take-over state is RenderReady. When the registry handles the
     * renderable, the callback reports whichever action model it receives as consumed. When it is
     * not handled, the renderable itself is reported as the consumed action.
     */
    protected open fun renderTakeOver(state: ScheduleListViewState) {
        val takeOverRenderState = state.takeOverRenderState
        if (takeOverRenderState !is TakeOverRenderState.RenderReady) {
            return
        }

        val renderable = takeOverRenderState.current
        val handled = actionRegistry.handleAction(requireActivity(), renderable) { actionModel ->
            sendIntent(MviScheduleListIntent.ConsumeTakeOverAction(renderable, actionModel))
        }

        if (!handled) {
            sendIntent(MviScheduleListIntent.ConsumeTakeOverAction(renderable, renderable))
        }
    }

    @SuppressLint("CheckResult")
    override fun showData(viewState: ScheduleListViewState) {
        // Hides and resets the empty view before the list is shown, so only one of the two is
        // visible.
        emptyView.state = 0
        emptyView.gone()

        recyclerView.visible()

        // Read before the adapter gets the new items, so the later check reflects where the list
        // was before the update. If nothing is laid out, this returns RecyclerView.NO_POSITION
        // (-1) and the pin-to-top branch does not run.
        val lastPos = layoutManager.findFirstVisibleItemPosition()
        // Null data is shown as an empty list. Completion is observed on the main thread because
        // it touches the layout manager. For example, a saved position of 5 scrolls to item 5 and
        // then sends UpdateListPosition(null). With no saved position and lastPos 0, the list is
        // scrolled back to 0.
        disposables += listViewAdapter.setItems(viewState.data ?: emptyList())
            .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = { showError(it) },
                onComplete = {
                    viewState.position?.let {
                        layoutManager.scrollToPosition(it)
                        // update the position to null, so we won't try to scroll again
                        viewModel.processIntent(
                            MviScheduleListIntent.UpdateListPosition(
                                null
                            )
                        )
                    }

                    if (viewState.position == null && lastPos == 0) {
                        // keep the list at the top when it was at the top before the update
                        layoutManager.scrollToPosition(0)
                    }
                }
            )

        // Runs right after subscribing, so take-over handling does not wait for the adapter update
        // to finish.
        renderTakeOver(viewState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The theme is applied before inflation so the inflated views pick it up.
        screenComponent.theme.applyTheme(requireContext())
        return inflater.inflate(layoutId, container, false)
    }

    protected open fun setUpRecyclerView(view: View) {

        // find the recyclerView and attach the layoutManager and the adapter
        recyclerView = view.findViewById(recyclerViewId)
        // Relies on layoutManager and listViewAdapter already being assigned, which onViewCreated
        // does before it calls this method.
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(listViewAdapter)

        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)

        // The divider follows the layout manager's orientation. If the drawable cannot be loaded,
        // the decoration keeps its default divider.
        val dividerItemDecoration = DividerItemDecoration(
            context,
            layoutManager.orientation
        )
        ContextCompat.getDrawable(Controller.appContext, R.drawable.schedule_list_divider)
            ?.let { dividerItemDecoration.setDrawable(it) }

        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the first visible item in the view model so the next showData can scroll back to
        // it.
        updateListPosition(layoutManager.findFirstVisibleItemPosition())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Built before super.onViewCreated, so listViewAdapter is already set when the base class
        // sets up the view.
        listViewAdapter = ScheduleAdapter(
            screenComponent.viewHolderFactoryRegistry,
            appComponent.config,
            ActionViewRecycler(actionRegistry),
            onActionModelClick,
            coroutineScope,
        )

        super.onViewCreated(view, savedInstanceState)

        // This layout manager never scrolls vertically itself; with auto-measure on, the
        // RecyclerView sizes itself to its content.
        layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.isAutoMeasureEnabled = true
        setUpRecyclerView(view)
    }

    override fun onDestroyView() {
        // Stops the adapter's work for this view; the scope stays usable for the next view.
        coroutineScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun createEmptyView(view: View): EmptyView {
        val emptyView: EmptyView = view.findViewById(emptyViewId)
        // The empty view is configured with no page type.
        screenComponent.emptyViewBuilder.buildEmptyView(pageType = null, emptyView = emptyView)
        return emptyView
    }

    override fun showEmptyState() {
        super.showEmptyState()
        // The base class shows its state view, and the list is hidden so the two never appear
        // together; showError and showLoading do the same.
        recyclerView.gone()
    }

    override fun showError(e: Throwable?) {
        super.showError(e)
        recyclerView.gone()
    }

    override fun showLoading() {
        super.showLoading()
        recyclerView.gone()
    }
}
