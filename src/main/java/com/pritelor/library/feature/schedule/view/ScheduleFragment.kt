/*
 * Shows a schedule as a day selector above a tabbed ViewPager, in an MVI loop. Page swipes, day
 * picks, pager-adapter intents, login and action clicks, attendee callbacks and time broadcasts
 * all become MviScheduleIntent values passed to the view model's processIntent. The view model's
 * viewState stream is subscribed in onStart and rendered on the main thread, where showData syncs
 * the widgets. The adapter and the view model exist before the views are bound in onViewCreated,
 * and onDestroyView detaches the pager again. The dataShown flag is shared between showData and
 * the loading, error and empty states to decide what counts as a first render.
 */
package com.pritelor.library.feature.schedule.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.handleAction
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.filters.view.menu.FilterActionBarMenuItem
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.analytics.AnalyticsPageChangeListener
import com.pritelor.library.feature.schedule.analytics.ScheduleScreenView
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.selbero.azimov.fragments.analytics.trackScreenView
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Fragment that shows all the schedule
 */
open class ScheduleFragment :
    MviDataFragment<ScheduleDataViewModel, MviScheduleIntent, ScheduleViewState, PartialScheduleViewState>(),
    IMvpView {

  protected lateinit var daySelector: DaySelector
  protected lateinit var daySelectorDivider: View
  /**
   * Built in onAttach, so it exists before onViewCreated hands it to daySelector.initView, and it
   * outlives each view.
   */
  protected lateinit var daySelectorAdapter: DaySelectorAdapter
  protected lateinit var tabLayout: TabLayout
  protected lateinit var viewPager: ViewPager
  protected lateinit var tabContainer: View

  /**
   * Nullable because it is created per view and released in onDestroyView; callers use ?. so a
   * late emission after teardown does nothing.
   */
  protected var pagerAdapter: SchedulePagerAdapter? = null

  /**
   * Set to true at the end of showData and reset by showLoading, showError and showEmptyState, so
   * the next showData after any of those is treated as a first render.
   */
  protected var dataShown: Boolean = false

  /**
   * Last day shown in the title, so updateTitle only calls setTitle when the day actually changes.
   */
  protected var currentDay: ZonedDateTime? = null

  protected var filterMenuItem: FilterActionBarMenuItem? = null

  /**
   * Filter id of the current page, kept so a menu item created later in onCreateOptionsMenu starts
   * with it.
   */
  protected var selectedFilter: String? = null

  /**
   * Passed to the pager adapter and cancelled in onDestroy rather than onDestroyView, so it spans
   * view recreations.
   */
  protected val coroutineScope = CoroutineScope(Job() + Dispatchers.Default)

  protected val appComponent: ScheduleAppComponent =
      Product.getInstance().getAppComponent(ScheduleAppComponent::class)

  protected val screenComponent: ScheduleScreenComponent =
      Product.getInstance().getScreenComponent(ScheduleScreenComponent::class)

  protected val actionRegistry: ActionRegistry =
      Product.getInstance().getAppComponent(ActionComponent::class).actionRegistry

  /**
   * Lazy because getString needs the fragment to be attached; first read in updateTitle.
   */
  protected val dataFormatter: DateTimeFormatter by lazy {
    DateTimeFormatter.ofPattern(getString(R.string.schedule_tfor_date_label))
  }

  /**
   * Holds only the latest updatePages subscription, separate from disposables, so an older page
   * load can't move the pager once a newer one starts.
   */
  protected val positionDisposables: CompositeDisposable = CompositeDisposable()

  /**
   * Turns attendee login callbacks into AuthChange intents for the view model.
   */
  protected val attendeeListener = object : AttendeeApi.OnAttendeeActivatedListener {
    override fun onUnknown() = onIntent(MviScheduleIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
    override fun onDenied() = onIntent(MviScheduleIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
    override fun onActivated(success: Boolean) = onIntent(MviScheduleIntent.AuthChange(AuthState.AUTHENTICATED))
  }

  /**
   * Obtained from the activity's ViewModelProvider, so the instance survives fragment recreation;
   * initialize runs on first access whenever nav yields a URI.
   */
  override val viewModel: MviScheduleViewModel by lazy {
    val vm =
        ViewModelProvider(
            requireActivity(),
            screenComponent.createViewModelFactory()
        )[MviScheduleViewModel::class.java]

    nav?.toAndroidUri()?.let { uri ->
      vm.initialize(screenComponent.navParser.parse(uri))
    }

    vm
  }

  /**
   * Fires on ACTION_TIME_TICK and ACTION_TIME_CHANGED and recomputes today for the day selector.
   */
  protected val timeReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = updateToday()
  }

  protected val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
    // Pairs the swiped page index with the day selector's currently selected day, which is null
    // when nothing is selected.
    override fun onPageSelected(position: Int) {
      onIntent(
          MviScheduleIntent.UpdatePosition(
              PositionViewModel.Page(
                  index = position,
                  day = daySelectorAdapter.getSelectedItem()?.day
              )
          )
      )
    }
  }

  protected val analyticsListener = AnalyticsPageChangeListener()

  protected val loginOnClick: () -> Unit = {
    onIntent(MviScheduleIntent.AuthChange(AuthState.REQUESTED))
  }

  protected val onActionModelClick: (action: ActionModel) -> Unit = {
    onIntent(MviScheduleIntent.Action(it))
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Needs the theme and config from the components; created here so it is ready before any view
    // exists.
    daySelectorAdapter = DaySelectorAdapter(screenComponent.theme, appComponent.config)
  }

  override fun onCreateOptionsMenu(
      menu: Menu,
      inflater: MenuInflater
  ) {
    super.onCreateOptionsMenu(menu, inflater)
    // The filter menu item exists only when personal goals are disabled.
    if (!appComponent.config.personalGoalsEnabled) {
      // Each menu creation builds a new item, so the previous one is disposed first.
      filterMenuItem?.dispose()
      filterMenuItem =
          Product.getInstance().getScreenComponent(FiltersScreenComponent::class.java).createMenuItem(
              menu,
              requireActivity()
          ).also { it.updateMenuItem(selectedFilter) }
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // The theme is applied to the context before inflation so the inflated views pick it up.
    screenComponent.theme.applyTheme(requireContext())
    return inflater.inflate(R.layout.fragment_schedule, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancelling the Job ends any coroutines the pager adapter launched in this scope.
    coroutineScope.coroutineContext.cancel()
    // Also done in onDetach; whichever runs second finds null and does nothing.
    filterMenuItem?.dispose()
    filterMenuItem = null
  }

  override fun onDetach() {
    super.onDetach()
    filterMenuItem?.dispose()
    filterMenuItem = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The pager is detached from its listeners, adapter and tabs before the adapter is released.
    viewPager.removeOnPageChangeListener(pageChangeListener)
    viewPager.removeOnPageChangeListener(analyticsListener)
    viewPager.adapter = null
    tabLayout.setupWithViewPager(null)
    // Drops a pending updatePages result that would otherwise touch the destroyed pager.
    positionDisposables.clear()
    pagerAdapter?.release()
    pagerAdapter = null
  }

  override fun onResume() {
    super.onResume()
    reportScreenView()
    analyticsListener.trackCurrentTab()
  }

  override fun onStart() {
    super.onStart()

    // Clearing first keeps a restart from stacking a second subscription to each stream.
    disposables.clear()
    disposables += viewModel.viewState
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onNext = { render(it) },
            onError = { showError(it) }
        )

    // Refreshes today at once, since the receiver was unregistered while stopped and missed any
    // ticks.
    updateToday()

    pagerAdapter?.getIntents()?.subscribeBy(
        onNext = { onIntent(it) },
        onError = { showError(it) }
    )?.let { disposables += it }
    daySelector.itemSelectedObservable
        .subscribeBy(
            onNext = { onIntent(MviScheduleIntent.UpdatePosition(it)) },
            onError = { showError(it) }
        )
        .also { disposables += it }
    // Registered here and unregistered in onStop, so each start pairs with one stop.
    activity?.registerReceiver(timeReceiver, IntentFilter().apply {
      addAction(Intent.ACTION_TIME_TICK)
      addAction(Intent.ACTION_TIME_CHANGED)
    })
  }

  override fun onStop() {
    super.onStop()
    activity?.unregisterReceiver(timeReceiver)
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    daySelector = view.findViewById(R.id.ds_days)
    daySelectorDivider = view.findViewById(R.id.day_selector_divider)
    tabContainer = view.findViewById(R.id.fl_tab_container)
    daySelector.initView(daySelectorAdapter)

    tabLayout = view.findViewById(R.id.tl_schedule)
    viewPager = view.findViewById(R.id.vp_schedule)
    pagerAdapter =
        SchedulePagerAdapter(
            requireContext(),
            appComponent,
            screenComponent,
            actionRegistry,
            loginOnClick,
            onActionModelClick,
            coroutineScope
        )
    // The adapter is set before setupWithViewPager so the tabs are built from its pages.
    viewPager.adapter = pagerAdapter
    tabLayout.setupWithViewPager(viewPager)
    viewPager.addOnPageChangeListener(pageChangeListener)
    viewPager.addOnPageChangeListener(analyticsListener)

    applyTheme(screenComponent.theme)
  }

  /**
   * Single entry point through which every user and system event reaches the view model.
   */
  protected fun onIntent(intent: MviScheduleIntent) {
    viewModel.processIntent(intent)
  }

  protected fun updateToday() {
    // Today is the current instant in the configured zone, cut to midnight; at 23:30 UTC a zone at
    // +02:00 is already on the next day, so the selector gets that next day at 00:00.
    val today = ZonedDateTime.now(ZoneId.of(appComponent.config.timeZoneId))
        .truncatedTo(ChronoUnit.DAYS)
    daySelectorAdapter.setDay(today)
  }

  protected fun renderActionTakeOver(viewState: ScheduleViewState) {
    // Take-over actions run only once the state reports RenderReady.
    if (viewState.takeOverRenderState !is TakeOverRenderState.RenderReady) {
      return
    }

    val takeOverModel = viewState.takeOverRenderState.current

    // When handleAction returns false, the take-over is consumed at once with itself as
    // nextAction; otherwise its callback supplies the next action.
    if (!actionRegistry.handleAction(requireActivity(), takeOverModel) {
          onIntent(
              MviScheduleIntent.ConsumeTakeOverAction(
                  takeOverAction = takeOverModel,
                  nextAction = it
              )
          )
        }) onIntent(
        MviScheduleIntent.ConsumeTakeOverAction(
            takeOverAction = takeOverModel,
            nextAction = takeOverModel
        )
    )
  }

  override fun showData(viewState: ScheduleViewState) {
    emptyView.setState(0)
    emptyView.gone()

    daySelector.visible()
    daySelectorDivider.visible()
    tabLayout.visible()
    viewPager.visible()

    // Captured before dataShown is set at the end, so the whole method sees one value.
    val firstRender = !dataShown

    // Pages and days are rebuilt only when the data changed or after loading, error or empty; with
    // isDataChanged false and dataShown true, only positions are applied.
    if (viewState.data != null && (viewState.isDataChanged || firstRender)) {
      daySelector.setDays(viewState.data.days)
      viewPager.setCurrentItem(viewState.positionData?.pagePosition?.index ?: 0)
      analyticsListener.buildTabEvents(viewState.data.pages)
      // The analytics listener is removed around the programmatic jump so it isn't counted as a
      // tab change, then onPageSelected is called once by hand.
      pagerAdapter?.updatePages(viewState.data.pages, viewState.positionData)
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.subscribeBy(
              onSuccess = { positionData ->
                val position = positionData.pagePosition.index
                viewPager.removeOnPageChangeListener(analyticsListener)
                viewPager.setCurrentItem(position)
                viewPager.addOnPageChangeListener(analyticsListener)
                analyticsListener.onPageSelected(position)
                positionData.updates?.forEach { update ->
                  if (update.position is PositionViewModel.Schedule) {
                    // Schedule updates are applied here once pages are loaded, because the later
                    // loop skips them when the data changed.
                    pagerAdapter?.onPositionUpdate(update)
                  }
                }
              },
              onError = { showError(it) }
          )
          ?.also {
            // Only the newest page load stays subscribed.
            positionDisposables.clear()
            positionDisposables += it
          }
    }

    viewState.positionData?.let { positionData ->
      if (firstRender) {
        // The first render jumps straight to the stored day without smooth scrolling.
        daySelector.selectDay(
            PositionUpdate(
                position = positionData.dayPosition,
                smoothScroll = false
            )
        )
      }
      // Day updates go to the selector; Schedule updates go to the pager only when the pages were
      // not just rebuilt.
      positionData.updates?.forEach { update ->
        when (update.position) {
          is PositionViewModel.Day -> daySelector.selectDay(update)
          is PositionViewModel.Schedule -> if (!viewState.isDataChanged) {
            pagerAdapter?.onPositionUpdate(update)
          }
          else -> {}
        }
      }
      updateTitle(positionData.dayPosition.day)
    }

    // The current page's filter id drives the menu item, which is updated only when the id
    // changes.
    viewState.positionData?.pagePosition?.index?.let { index ->
      viewState.data?.pages?.get(index)?.let {
        if (selectedFilter != it.filterId) {
          selectedFilter = it.filterId
          filterMenuItem?.updateMenuItem(selectedFilter)
        }
      }
    }

    // Take-over handling runs after the widgets reflect the new state.
    renderActionTakeOver(viewState)

    dataShown = true

    // Login starts when REQUESTED, and AUTHENTICATING is reported right away so the view model can
    // move the state off REQUESTED.
    if (viewState.authState == AuthState.REQUESTED) {
      AttendeeApi.getInstance().login(activity, attendeeListener)
      onIntent(MviScheduleIntent.AuthChange(AuthState.AUTHENTICATING))
    }
  }

  protected fun reportScreenView() {
    nav?.let { param ->
      trackScreenView(ScheduleScreenView(param))
    }
  }

  /**
   * A null time falls back to nav's title; otherwise two times on the same day, such as 09:00 and
   * 17:00, format once.
   */
  protected fun updateTitle(time: ZonedDateTime?) {
    val day = time?.truncatedTo(ChronoUnit.DAYS)
    if (day == null) {
      currentDay = null
      requireActivity().setTitle(
          nav?.title
      )
    } else if (day != currentDay) {
      currentDay = day
      requireActivity().setTitle(day.format(dataFormatter))
    }
  }

  override fun createEmptyView(view: View): EmptyView = view.findViewById<EmptyView>(R.id.ev_schedule)
      .also {
        // The builder fills the empty view found in the layout before it is returned.
        screenComponent.createEmptyViewBuilder().buildEmptyView(
            null,
            it
        )
      }

  override fun showEmptyState() {
    super.showEmptyState()

    // Hides the schedule widgets and resets dataShown and the tab events, so the next showData
    // rebuilds everything.
    daySelector.gone()
    daySelectorDivider.gone()
    tabLayout.gone()
    viewPager.gone()
    dataShown = false
    analyticsListener.clearEvents()
  }

  override fun showError(e: Throwable?) {
    super.showError(e)
    // Logged only for a non-null throwable, with a missing message sent as an empty string.
    e?.let {
      Log.debugWithThrowable(
          "ScheduleFragment",
          it.message ?: "",
          it
      )
    }

    // Same teardown as the empty state, so data shown after an error counts as a first render.
    daySelector.gone()
    daySelectorDivider.gone()
    tabLayout.gone()
    viewPager.gone()
    dataShown = false
    analyticsListener.clearEvents()
  }

  override fun showLoading() {
    super.showLoading()

    // Loading hides the schedule too, so the next data always re-renders fully.
    daySelector.gone()
    daySelectorDivider.gone()
    tabLayout.gone()
    viewPager.gone()
    dataShown = false
    analyticsListener.clearEvents()
  }

  protected fun applyTheme(theme: ScheduleTheme) {
    // Colors come only from the ScheduleTheme, applied once per view in onViewCreated.
    daySelector.setBackgroundColor(theme.daySelectorBackgroundColor)
    tabLayout.setTabTextColors(theme.tabTextColor, theme.tabSelectedTextColor)
    tabLayout.setSelectedTabIndicatorColor(theme.tabIndicatorColor)
    tabLayout.setBackgroundColor(theme.tabBackgroundColor)
    daySelectorDivider.setBackgroundColor(theme.dividerColor)
    tabContainer.setBackgroundColor(theme.tabContainerBackgroundColor)
  }
}
