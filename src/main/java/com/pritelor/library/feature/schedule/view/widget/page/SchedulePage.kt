/*
 * Shows one page of a schedule as a list with an empty-state view, and reports how far the user
 * has scrolled. initView must run first: it builds the adapter, inflates the layout, wires up the
 * list and the empty view, then passes the page model to setNewViewModel. Subscribing to the Maybe
 * that initView returns also starts streaming the first visible position into scrollingSubject.
 * Later models go through setNewViewModel again, and positions from outside arrive through
 * onPositionUpdate. These paths share the sessionScrollingFromDaySelection flag: a smooth scroll
 * sets it to mute scroll reports, and a user drag or an item-range change clears it.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.widget.FixedTimeLinearSmoothScroller
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.selbero.azimov.util.Log
import com.selbero.azimov.view.emptyview.EmptyView

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

open class SchedulePage constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    protected lateinit var scheduleList: RecyclerView
    protected lateinit var scheduleListAdapter: ScheduleAdapter
    protected lateinit var scheduleEmptyView: EmptyView
    protected lateinit var layoutManager: LinearLayoutManager

    protected lateinit var appComponent: ScheduleAppComponent
    protected lateinit var screenComponent: ScheduleScreenComponent
    protected lateinit var pageViewModel: SchedulePageViewModel
    protected lateinit var loginOnClick: () -> Unit

    /**
     * While true, scroll events are dropped before they reach scrollingSubject. Only
     * applyPositionUpdate sets it, when it starts a smooth scroll; a user drag or an adapter
     * item-range change clears it.
     */
    protected var sessionScrollingFromDaySelection = false

    /**
     * Holds the latest (first visible index, item key, item time) triple and, being a
     * BehaviorSubject, replays the last one to each new subscriber.
     */
    protected var scrollingSubject: BehaviorSubject<Triple<Int, Any?, ZonedDateTime?>> = BehaviorSubject.create()

    /**
     * Every lateinit field is assigned here, so this must run before any other method;
     * layoutManager is built before getRecyclerView, which attaches it to the list.
     */
    fun initView(
            appComponent: ScheduleAppComponent,
            screenComponent: ScheduleScreenComponent,
            actionRegistry: ActionRegistry,
            actionModelOnClick: ((ActionModel) -> Unit)?,
            loginOnClick: () -> Unit,
            pageViewModel: SchedulePageViewModel,
            backgroundScope: CoroutineScope
    ): Maybe<PositionDataViewModel> {

        this.appComponent = appComponent
        this.screenComponent = screenComponent
        this.loginOnClick = loginOnClick

        scheduleListAdapter = ScheduleAdapter(
            screenComponent.viewHolderFactoryRegistry,
            appComponent.config,
            ActionViewRecycler(actionRegistry),
            actionModelOnClick,
            backgroundScope,
        )

        // Must come before getRecyclerView and initEmptyView, which look up their views by id
        // inside this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.schedule_page, this, true)
        layoutManager = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }

        // The initial prefetch count only takes effect when this list is nested inside another
        // RecyclerView's layout.
        layoutManager.apply {
            setItemPrefetchEnabled(true)
            setInitialPrefetchItemCount(10)
        }

        scheduleList = getRecyclerView()
        scheduleList.adapter = scheduleListAdapter

        // Relies on screenComponent and loginOnClick, which are assigned above.
        scheduleEmptyView = initEmptyView(pageViewModel)

        // setNewViewModel runs now, but the scroll stream and the data observer are only set up
        // when the returned Maybe is subscribed, once for each subscription.
        return setNewViewModel(pageViewModel, null)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only drag and settle scrolls pass, so layout jumps such as
                // scrollToPositionWithOffset are not reported; throttleLatest then keeps at most
                // one event per 200 ms, the latest one.
                RxRecyclerView.scrollEvents(scheduleList)
                    .filter {
                        scheduleList.scrollState == RecyclerView.SCROLL_STATE_DRAGGING ||
                                scheduleList.scrollState == RecyclerView.SCROLL_STATE_SETTLING
                    }
                    .throttleLatest(200L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { !sessionScrollingFromDaySelection }
                    .map {
                            // A NullPointerException here is logged and becomes NO_POSITION (-1),
                            // which the filter further down drops.
                            val firstVisiblePosition = try {
                                layoutManager.findFirstVisibleItemPosition()
                            } catch (e: NullPointerException) {
                                Log.errorWithThrowable("SchedulePage", "Error attempting to find first visible item position", e)
                                RecyclerView.NO_POSITION
                            }
                        // When no model comes back, the key and the time in the triple are null.
                        val model = scheduleListAdapter.getItemAt(firstVisiblePosition)
                        Triple(firstVisiblePosition, model?.key, model?.time)
                    }
                    .filter { it.first > RecyclerView.NO_POSITION }
                    .subscribe(scrollingSubject)

                // Any item-range change lifts the smooth-scroll mute, so the user's scrolling is
                // reported again after the list content changes.
                scheduleListAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                            sessionScrollingFromDaySelection = false
                        }
                })
            }
    }

    /**
     * Only Schedule positions that carry an index are applied; other kinds of position, or a null
     * index, return without scrolling.
     */
    protected open fun applyPositionUpdate(update: PositionUpdate<*>) {
        val schedulePosition = update.position as? PositionViewModel.Schedule ?: return
        val index = schedulePosition
            .index?: return

        if (index == layoutManager.findFirstVisibleItemPosition()) {
            /* We're already here. */

            return
        }

        if (update.smoothScroll) {

            /*
             * If we're smooth scrolling to a position, we want to ignore future scrolling updates for a
             * period, so that this doesn't fight the smooth scroller.
             */

            sessionScrollingFromDaySelection = true

            // The flag set above stays set until a drag or an item change clears it.
            layoutManager.startSmoothScroll(
                    FixedTimeLinearSmoothScroller(context, -1, index)
            )
        } else {
            // Jumps directly, with the item's top at the top of the list (offset 0), and leaves
            // the mute flag as it is.
            layoutManager.scrollToPositionWithOffset(index, 0)
        }
    }

    /**
     * Configures the inflated empty view through the screen's builder for this page type and
     * passes it loginOnClick.
     */
    protected open fun initEmptyView(pageViewModel: SchedulePageViewModel): EmptyView {
        val emptyView = findViewById<EmptyView>(R.id.schedule_empty_view)
        val createEmptyViewBuilder = screenComponent.createEmptyViewBuilder()

        createEmptyViewBuilder.buildEmptyView(pageViewModel.pageType, emptyView, loginOnClick)

        return emptyView
    }

    /**
     * Stores the model and picks the empty-view state, then hands the schedule values to the
     * adapter in map iteration order; the returned Maybe is whatever submitItems gives for
     * currentPagerPosition.
     */
    open fun setNewViewModel(pageViewModel: SchedulePageViewModel, currentPagerPosition: PositionDataViewModel?): Maybe<PositionDataViewModel> {
        this.pageViewModel = pageViewModel

        // The checks run in order: an auth state that is present and not AUTHENTICATED gives 2
        // even when the map has items, otherwise an empty map gives 0, and anything else gives
        // null, which shows the list. For example, a null authState with an empty map gives 0.
        setEmptyViewState(
            if (pageViewModel.authState != null &&
                pageViewModel.authState != AuthState.AUTHENTICATED
            ) {
                2
            } else if (pageViewModel.scheduleMap.isEmpty()) {
                0
            } else {
                null
            }
        )

        return scheduleListAdapter.submitItems(pageViewModel.scheduleMap.values.toList(), currentPagerPosition)
    }

    open fun onPositionUpdate(update: PositionUpdate<*>) = applyPositionUpdate(update)

    /**
     * Adds a vertical divider, which uses the custom drawable when it resolves and keeps the
     * default divider otherwise.
     */
    protected open fun getRecyclerView(): RecyclerView {
        val recyclerView = findViewById<RecyclerView>(R.id.schedule_list)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        ContextCompat.getDrawable(context, R.drawable.schedule_list_divider)?.also {
            dividerItemDecoration.setDrawable(it)
        }

        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // A user drag ends any mute set by a smooth scroll, so the user's own movement is
            // reported.
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    sessionScrollingFromDaySelection = false
                }

                super.onScrollStateChanged(recyclerView, state)
            }

        })

        // layoutManager has to exist already; initView builds it before calling this.
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.setPreserveFocusAfterLayout(true)
        // Keeps up to 20 off-screen item views that can be reattached without rebinding.
        recyclerView.setItemViewCacheSize(20)

        return recyclerView
    }

    /**
     * Exposes the subject as a plain Observable; a new subscriber gets the latest triple straight
     * away.
     */
    fun getScrollingObservable(): Observable<Triple<Int, Any?, ZonedDateTime?>> = scrollingSubject

    /**
     * A non-null state shows the empty view in that state and hides the list; null does the
     * reverse.
     */
    protected open fun setEmptyViewState(state: Int?) {
        state?.also {
            scheduleEmptyView.setState(it)
            scheduleEmptyView.visibility = View.VISIBLE
            scheduleList.visibility = View.GONE
        } ?: run {
            scheduleEmptyView.visibility = View.GONE
            scheduleList.visibility = View.VISIBLE
        }
    }
}
