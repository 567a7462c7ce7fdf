/*
 * Shows one event's session time, status and action buttons inside a details screen. createView
 * inflates the layout and wires the action row to an invocation processor and a primary/secondary
 * layout manager, and reload starts loadSession only once those views exist. loadSession resolves
 * the event's stored identifier and turns the event into a session item. It passes the item
 * through the extra-data and action use cases and keeps only the item with that identifier. Each
 * view model built from it is bound through bindSession on the activity's lifecycle scope.
 */
package com.pritelor.library.feature.schedule.view.details

import android.database.Cursor
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.coroutineScope
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionInvocationProcessor
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.domain.ScheduleInviteSessionTransformer
import com.pritelor.library.feature.schedule.domain.SchedulePrivateSessionTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.domain.INVITE_SESSION
import com.pritelor.library.feature.schedule.domain.PRIVATE_SESSION
import com.pritelor.library.feature.schedule.domain.SESSION
import com.pritelor.library.feature.schedule.util.toZonedDateTime
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.schedule.view.widget.extra.SessionStatusViewBinding
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import java.time.Instant
import java.util.concurrent.TimeUnit
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

/**
 * The action component supplies the action registry, the app component supplies the repository,
 * use cases and action config, and the screen component supplies the view-model transformer used
 * in loadSession.
 */
open class ScheduleDetailSection(
    sectionInfo: Cursor,
    view: DetailsView,
    dataObject: DataObject,
    protected val actionComponent: ActionComponent,
    protected val scheduleAppComponent: ScheduleAppComponent,
    protected val scheduleScreenComponent: ScheduleScreenComponent,
) : DetailsSectionImpl(sectionInfo, view, dataObject), LifeCycleObserver {

    /**
     * These views are assigned in createView, and reading them earlier throws, which is why reload
     * checks actionViewRow.isInitialized first.
     */
    protected lateinit var time: TextView
    protected lateinit var actionViewRow: ActionViewRow
    protected lateinit var actionDivider: View

    protected lateinit var sessionStatusViewBinding: SessionStatusViewBinding

    /**
     * The time zone comes from the product-wide app component rather than the constructor's, and
     * the clock lambda reads Instant.now() afresh on every formatting call.
     */
    private val dateFormatter = ScheduleDateFormatter(
        context,
        Product.getInstance().getAppComponent(ScheduleAppComponent::class).config.timeZoneId
    ) { Instant.now() }

    protected val actionsUseCase by lazy {
        scheduleAppComponent.actionsUseCase
    }
    /**
     * The activity is read through a lambda, so each invocation sees the section's current
     * activity rather than one captured at creation.
     */
    protected val actionInvocationProcessor by lazy {
        ActionInvocationProcessor(
            actionComponent,
            actionsUseCase,
            { activity }
        )
    }

    /**
     * Each transformer is built on first use; loadSession picks one per session by the object type
     * stored for it.
     */
    val scheduleSessionTransformer by lazy {
        ScheduleSessionTransformer()
    }
    val privateSessionTransformer by lazy {
        SchedulePrivateSessionTransformer()
    }
    val inviteSessionTransformer by lazy {
        ScheduleInviteSessionTransformer()
    }

    override fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val sectionView = inflater.inflate(R.layout.section_schedule_detail, parent, false)

        sectionView.elevation = 0f

        time = sectionView.findViewById(R.id.tv_session_time)
        time.setTextAppearance(R.style.ScheduleDetailTimeText)
        // The size is set after the text appearance so this dimension overrides the style's size;
        // the unit is pixels because getDimension already returns pixels.
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, time.resources.getDimension(R.dimen.schedule_detail_time_text_size))

        actionViewRow = sectionView.findViewById(R.id.avr_action_container)
        actionDivider = sectionView.findViewById(R.id.divider_action_container)

        actionViewRow.recycler = ActionViewRecycler((actionComponent.actionRegistry))
        actionViewRow.actionOnClick = actionInvocationProcessor::invokeAction

        val config = scheduleAppComponent.actionConfigProvider.getLayoutConfig()
        PrimaryActionLayoutManager(config.primaryActions, config.secondaryActions).apply {
            // When there are no actions the row collapses but the divider stays INVISIBLE, so it
            // keeps its space in the layout.
            emptyListener = { isEmpty ->
                if (isEmpty) {
                    actionViewRow.visibility = View.GONE
                    actionDivider.visibility = View.INVISIBLE
                } else {
                    actionViewRow.visibility = View.VISIBLE
                    actionDivider.visibility = View.VISIBLE
                }
            }
        }.let { actionViewRow.layoutManager = it }

        // The status binding attaches to the same inflated view and must be ready before the first
        // bindSession call.
        sessionStatusViewBinding = SessionStatusViewBinding().apply { bindItemView(sectionView) }
        return sectionView
    }

    /**
     * Binds time, status details and actions in that order, and only works after createView has
     * assigned the views.
     */
    protected fun bindSession(session: ScheduleSessionViewModel) {
        bindTime(session)
        sessionStatusViewBinding.bindData(session.details)
        actionViewRow.setActions(session.actions)
    }

    override fun reload() {
        val event = dataObject

        // Does nothing when the data object is not an Event or the views have not been created
        // yet.
        if (event is Event && this::actionViewRow.isInitialized) {
            loadSession(event)
        }
    }

    protected fun loadSession(event: Event) {
        // With no activity nothing is loaded; the coroutine is tied to the activity lifecycle and
        // stops with it.
        activity?.lifecycle?.coroutineScope?.launch {

            // The repository call blocks until its first emission, so it runs on the IO
            // dispatcher.
            val scheduleIdentifiers = withContext(Dispatchers.IO) {
                scheduleAppComponent.repository.getObjectIdentifiersByKey(
                    listOf(
                        event.serialId.toString(),
                    )
                ).blockingFirst()
            }

            // If the repository has no entry, a plain SESSION identifier is used, e.g. serial id
            // 42 gives ObjectIdentifier(SESSION, "42").
            val scheduleIdentifier = scheduleIdentifiers[event.serialId.toString()]
                ?: ObjectIdentifier(SESSION, event.serialId.toString())

            // defer builds the session at subscription time, and debounce lets only the last list
            // from a burst of extra-data updates within 100 ms reach the action use case. LATEST
            // backpressure keeps only the newest item when collection falls behind.
            val source = Observable.defer { Observable.just(listOf(event.toSession())) }
                .map { sessions ->
                    // Pick the transformer matching the object type the session is stored under.
                    sessions.map {
                        // The single session's id is the event serial id as a string, so this is
                        // the same lookup key used for scheduleIdentifier.
                        when (scheduleIdentifiers[it.id]?.objectType) {
                            PRIVATE_SESSION -> privateSessionTransformer.toPrivateSessionItem(it)
                            INVITE_SESSION -> inviteSessionTransformer.transformSession(it)
                            else -> scheduleSessionTransformer.toScheduleSessionItem(it)
                        }
                    }
                }
                .compose(scheduleAppComponent.extraDataUseCase)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .compose(actionsUseCase)
                .flatMapIterable { it }
                .filter { it.identifier == scheduleIdentifier }
                .subscribeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.LATEST)
                .asFlow()

            source
                .mapNotNull { scheduleItem ->
                    val option = scheduleItem.timeStart

                    // Registration-required events go under the TBA section; others get a day
                    // section built from the item's start time.
                    val listItem: ScheduleSectionViewModel = if (event.isRegistrationRequired) {
                        TbaSectionViewModel
                    } else {
                        DaySectionViewModel(option)
                    }
                    // A null result is dropped by mapNotNull, and results that are not
                    // ScheduleSessionViewModel are dropped by filterIsInstance.
                    scheduleScreenComponent.viewModelTransformer.createScheduleViewModel(
                        scheduleItem,
                        listItem
                    )
                }.filterIsInstance<ScheduleSessionViewModel>()
                .flowOn(Dispatchers.IO)
                .collect { bindSession(session = it) }
        }
    }

    /**
     * A subtitle replaces both the shown text and the accessibility text; otherwise the
     * formatter's first value is shown and its second becomes the content description.
     */
    protected fun bindTime(item: ScheduleSessionViewModel) {
        val subtitleOverride = item.subtitle
        val (sectionTime, accessibilitySectionTime) = if (subtitleOverride != null) {
            subtitleOverride to subtitleOverride
        } else {
            val (startTime, stopTime) = dateFormatter.formatSectionTimeRange(
                item.time,
                item.timeStart,
                item.timeStop,
                item.isTba
            )

            startTime to stopTime
        }

        time.text = sectionTime
        time.contentDescription = accessibilitySectionTime
    }

    /**
     * The section is always shown expanded.
     */
    override fun isCollapsible(): Boolean = false

    /**
     * Both the details section and the life cycle observer supply a default; each gets the call.
     */
    override fun onResume() {
        super<DetailsSectionImpl>.onResume()
        super<LifeCycleObserver>.onResume()
    }

    /**
     * Converts an event into a [Session] for this section.
     */
    protected fun Event.toSession(): Session {
        // The stop time is taken from endDate in milliseconds and timeDisplay from the event's
        // "time_display" data value.
        return Session(
            id = serialId.toString(),
            title = name(),
            timeStart = startMillis.toZonedDateTime(),
            timeStop = endDate.time.toZonedDateTime(),
            timeDisplay = getDataValue("time_display")
        )
    }
}
