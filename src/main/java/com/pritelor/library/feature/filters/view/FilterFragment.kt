/*
 * Shows a list of filter controls built from registry-created views, sends each control's changes
 * to a view model as intents, and draws the resulting states onto the controls and the apply
 * button. onCreate reads the filter id from the navigation data, sends Initialize and loads the
 * semantics. onViewCreated styles the toolbar and empty view, then waits for the first state that
 * carries data before building the controls. onStart subscribes to the state stream and to apply
 * clicks, and every subscription is collected in disposables. A state reported as applied finishes
 * the host activity.
 */
package com.pritelor.library.feature.filters.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.analytics.FiltersScreenView
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.state.FilterViewState
import com.pritelor.library.feature.filters.view.state.PartialFilterViewState
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.MviDataFragment
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.fragments.analytics.trackScreenView
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.emptyview.EmptyView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The fragment that holds the filter list
 */
open class FilterFragment : MviDataFragment<FilterDataViewModel, MviFilterIntent, FilterViewState, PartialFilterViewState>() {

    /** The semantics for this filter screen */
    protected open lateinit var semantics: FilterSemantics

    /** The views we have */
    protected open var filterViews: List<FilterView>? = null

    /** The main view to attach to */
    protected open lateinit var constraintContainer: ConstraintLayout

    /** The linear layout for filters */
    protected open lateinit var linearLayout: LinearLayout

    /** The apply button */
    protected open lateinit var applyButton: Button

    /** The filter ID we're using */
    protected open var filterId: String? = null

    /** The filter registry */
    protected open val filterRegistry by lazy {
        // Resolved on first access from the app-level component. The registry supplies both the
        // semantics and the view factory, each keyed by filterId.
        Product.getInstance().getAppComponent(FiltersAppComponent::class)
                .filterRegistry
    }

    /** The screen component */
    protected open val screenComponent by lazy {
        Product.getInstance().getScreenComponent(FiltersScreenComponent::class)
    }

    /** The theme */
    protected open val theme by lazy {
        screenComponent.createTheme(requireContext())
    }

    /** The view model */
    override val viewModel by lazy {
        // Scoped to the activity, so the same instance is returned to every fragment in that
        // activity and survives fragment recreation.
        ViewModelProvider(requireActivity(), screenComponent.viewModelFactory)
                .get(MviFilterViewModel::class.java)
    }

    /** True until the fragment is paused for the first time */
    protected open var active = true

    override fun createEmptyView(view: View): EmptyView = view.findViewById(R.id.ev_filters)

    /**
     * Besides the base error handling, hides the apply button and the list so stale controls are
     * not left on screen.
     */
    override fun showError(e: Throwable?) {
        super.showError(e)
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
    }

    override fun showLoading() {
        super.showLoading()
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
        // Drops the child views so the next initializeViews starts from an empty container.
        linearLayout.removeAllViews()
    }

    /**
     * Initialize the filter views
     */
    protected open fun initializeViews(filterData: FilterDataViewModel) {
        linearLayout.removeAllViews()
        // Views are created in the same order as filterData.filters. Each one is bound and
        // rendered with its current value before it is added to the list. A filter whose type the
        // factory cannot build yields null and gets no view.
        filterViews = filterData.filters.mapNotNull { filter ->
            filterRegistry.getViewFactory(filterId)
                    .createView(filter.type, requireContext())
                    ?.also { view ->
                        view.bind(filter.title, semantics, theme, filter.source, filter.state)
                        view.render(filter.currentValue)
                        linearLayout.addView(view.view)
                    }
        }

        emptyView.setState(0)
        emptyView.setState(8)
        applyButton.visible()
        linearLayout.visible()
        linearLayout.setBackgroundColor(theme.getBaseTextColor())
        constraintContainer.setBackgroundColor(theme.getBaseTextColor())

        // Must run after filterViews is assigned, because it only subscribes to the views stored
        // there.
        subscribeToViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // May be null when the navigation data has no filter id; the null is passed on as is to
        // Initialize and to the registry.
        filterId = getNav()?.getString("filter_id")
        viewModel.processIntent(MviFilterIntent.Initialize(filterId))
        // Must be set here, before onViewCreated and onCreateOptionsMenu read it, or the lateinit
        // access throws.
        semantics = filterRegistry.getSemantics(filterId)
    }

    override fun showData(viewState: FilterViewState) {
        viewState.data?.let {
            applyButton.text =
                    when {
                        // For example, with maxCount 5: a currentCount of 5 gives the apply-all
                        // text, 0 gives the none text, and 3 gives the quantity label for 3. When
                        // both counts are 0, this first branch wins.
                        it.maxCount == it.currentCount -> semantics.getApplyAllButtonText()
                        it.currentCount == 0 -> semantics.getApplyNoneButtonText()
                        else -> semantics.getQuantityLabel(it.currentCount)
                    }
            // Apply is disabled whenever nothing is counted.
            applyButton.isEnabled = it.currentCount > 0

            // Skips re-rendering entirely unless at least one filter reports a changed value.
            if (it.filters.any { it.valueUpdated }) {
                updateViews(it)
            }
        }

        applyButton.setBackgroundColor(theme.getDisabledColor())
        applyButton.visible()
        linearLayout.visible()
        emptyView.gone()

        // Closes the host activity once the state says the filters were applied.
        if (viewState.isApplied())
            requireActivity().finish()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_filter, menu)
        val item = menu.findItem(R.id.menu_reset)
        // The reset item's action view must be a TextView, or this cast throws. Tapping it sends
        // the Reset intent.
        val view = item.actionView as TextView
        view.setOnClickListener { viewModel.processIntent(MviFilterIntent.Reset) }
        view.text = semantics.getResetText()
        view.setTextColor(theme.getIconColor())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root =  inflater.inflate(R.layout.fragment_filter, container, false)
        constraintContainer = root.findViewById(R.id.cl_filter_container)
        linearLayout = root.findViewById(R.id.ll_filter_list)
        applyButton = root.findViewById(R.id.btn_apply)
        return root
    }

    /**
     * Update the views based on filter data
     */
    protected open fun updateViews(filterData: FilterDataViewModel) {
        // Pairs views with filters by position and stops at the shorter list. Before
        // initializeViews runs, filterViews is null and nothing happens.
        filterViews?.zip(filterData.filters)?.forEach { (view, data) ->
            if (data.valueUpdated) {
                view.render(data.currentValue)
            }
        }
    }

    /**
     * Subscribe to all the views for changes
     */
    protected open fun subscribeToViews() {
        // Each view's output is debounced by 50 ms, so a burst of changes sends only its last
        // value. The index i tells the view model which filter changed. Because debounce emits on
        // RxJava's computation scheduler, processIntent is called off the main thread.
        filterViews?.forEachIndexed { i, view ->
            view.selectionOutput
                    .debounce(50L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.single())
                    .subscribe { viewModel.processIntent(MviFilterIntent.Update(i, it)) }
                    .also { disposables += it }

            // The state output is optional; views without one only report selections.
            view.stateOutput
                    ?.debounce(50L, TimeUnit.MILLISECONDS)
                    ?.subscribeOn(Schedulers.single())
                    ?.subscribe { viewModel.processIntent(MviFilterIntent.UpdateState(i, it)) }
                    ?.also { disposables += it }
        }
    }

    protected open fun trackScreenView() {
        // Tracked only when navigation data exists. If there is no bar or no title, toString
        // produces the text "null".
        getNav()?.let { nav ->
            trackScreenView(
                    FiltersScreenView(
                            nav = nav,
                            title = supportBar?.title.toString()
                    )
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button finishes the whole activity rather than returning to an earlier fragment.
        return if (item.itemId == android.R.id.home) {
            requireActivity().finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stays false from the first pause onward, which lets onStart tell a return to the screen
        // from the first start.
        active = false
    }

    override fun onResume() {
        super.onResume()
        trackScreenView()
    }

    override fun onStart() {
        super.onStart()

        // States are rendered on the main thread, and any stream error is routed to showError.
        viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = this::showError,
                        onNext = { state -> render(state) }
                )
                .also { disposables += it }

        // Each tap on apply sends the Apply intent from an io thread.
        applyButton.clicks()
                .observeOn(Schedulers.io())
                .subscribe { viewModel.processIntent(MviFilterIntent.Apply) }
                .also { disposables += it }

        // On the first start this is skipped, because initializeViews subscribes the views itself
        // once data arrives.
        if (!active) {
            // We have come back to the fragment. Make sure that all the views are subscribed
            subscribeToViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bar = supportBar
        bar?.let {
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setHomeButtonEnabled(true)

            val upArrow = resources.getDrawable(R.drawable.ic_up_arrow, null)
            // The up arrow is tinted with the theme's selected text color.
            upArrow.setTint(theme.getSelectedTextColor())
            bar.setHomeAsUpIndicator(upArrow)

            bar.setBackgroundDrawable(ColorDrawable(Theme.getColor(context, R.color.filter_toolbar_background)))
        }

        val builder = EmptyView.Builder.of(emptyView)
        builder.setState(-1)
        builder.setTitle(semantics.getEmptyViewErrorTitle())
        builder.setMessage(semantics.getViewErrorSubtitle())
        builder.build()

        supportBar?.let {
            // The title is styled with the custom font at the size from the integer resource, and
            // the header color span then covers its full length.
            val text = CustomFont.getInstance(requireContext())
                    .createStyledText(semantics.getFiltersTitle(),
                            resources.getInteger(R.integer.filter_title_font))
            text.setSpan(ForegroundColorSpan(theme.getHeaderColor()),
                    0, text.length, 0)
            it.title = text
        }

        // Builds the controls only from the first state whose data is non-null. take(1) plus
        // firstOrError yields that single value, or an error if the stream completes without data.
        // The result reaches initializeViews on the main thread, and failures go to showError.
        viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .filter { it.data != null }
                .take(1)
                .map { it.data }
                .cast(FilterDataViewModel::class.java)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initializeViews, this::showError)
                .also { disposables += it }
    }

}
