/*
 * Produces a stream of today's greeting: the current time period, a greeting text for the
 * signed-in user and the images for that period. It recomputes whenever one of those three sources
 * changes. The period comes from the time flow, the user from a state flow that attendee bus
 * events refresh, and the images from the image store with per-period fallbacks. Bus registration
 * follows collection of the greeting flow, so the subscriber methods get events only while it is
 * being collected.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.core.user.User
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.today.data.ImageAsset
import com.pritelor.library.feature.today.data.TodayImageStore
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

open class TodayGreetingUseCase(
    private val userManager: UserManager,
    private val semantics: TodaySemantics,
    private val imageStore: TodayImageStore,
    private val currentTimeFlow: CurrentTimeFlow,
) {
    /**
     * Seeded at construction and read again at each collection start and on attendee events, since
     * the user may change while nothing collects.
     */
    protected val userState = MutableStateFlow(userManager.currentUser)
    private val imageAssetsState = MutableStateFlow<List<ImageAsset>?>(null)

    open fun observeGreeting(): Flow<TodayGreeting> {
        // combine emits only after every source has emitted once; image[period] stays null until
        // the assets map holds that period.
        return combine(
            observeTimePeriod(),
            userState,
            observeImageAssets(),
        ) { period, user, image ->
            TodayGreeting(
                period,
                buildGreeting(period, user),
                image[period],
            )
        }.onStart {
            userState.value = userManager.currentUser
            // Listen for attendee events only while the greeting is being collected
            withContext(Dispatchers.Main) {
                BusProvider.register(this@TodayGreetingUseCase)
            }
        }.onCompletion {
            // NonCancellable lets the unregister run when the collector is cancelled, undoing the
            // onStart registration in that case as well as on normal completion.
            withContext(NonCancellable + Dispatchers.Main) {
                BusProvider.unregister(this@TodayGreetingUseCase)
            }
        }
    }

    protected open fun buildGreeting(
        timePeriod: TimePeriod,
        user: User?,
    ): String {
        val name: String? = user?.profile?.firstName
        // A null or empty first name picks the plain greeting; otherwise the named template gets
        // its {:user.name:} placeholder replaced.
        val baseGoalMoodboard = if (name.isNullOrEmpty()) {
            when (timePeriod) {
                TimePeriod.Morning -> semantics.greetingMorning
                TimePeriod.Afternoon -> semantics.greetingAfternoon
                TimePeriod.Evening -> semantics.greetingEvening
            }
        } else {
            when (timePeriod) {
                TimePeriod.Morning -> semantics.greetingMorningName
                TimePeriod.Afternoon -> semantics.greetingAfternoonName
                TimePeriod.Evening -> semantics.greetingEveningName
            }.replace("{:user.name:}", name)
        }
        return baseGoalMoodboard
    }

    protected open fun observeImageAssets(): Flow<Map<TimePeriod, List<ImageAsset>>> {
        // Error results become null and are dropped, so a failed load keeps the last map that was
        // emitted.
        return imageStore.get().map { result: TodayImageStore.Result ->
            val data = when (result) {
                is TodayImageStore.Result.Error -> null
                is TodayImageStore.Result.Cached -> result.data
                is TodayImageStore.Result.Network -> result.data
            }
            // Periods without their own images fall back to the shared list
            data?.let {
                // When all is also null, a period with no images of its own gets an empty list.
                val all: List<ImageAsset> = it.all.orEmpty()
                mapOf(
                    TimePeriod.Morning to (it.morning?.takeIf { it.isNotEmpty() } ?: all),
                    TimePeriod.Afternoon to (it.afternoon?.takeIf { it.isNotEmpty() } ?: all),
                    TimePeriod.Evening to (it.evening?.takeIf { it.isNotEmpty() } ?: all),
                )
            }
        }.filterNotNull()
            .distinctUntilChanged()
            .onStart {
                // Emitted first so the greeting can appear before the store answers.
                emit(emptyMap())
            }
    }

    protected open fun observeTimePeriod(): Flow<TimePeriod> {
        // Only changes of period are emitted, so time ticks within one period produce nothing new.
        return currentTimeFlow.timeFlow().map { time ->
            when {
                // withHour keeps the minutes, so each test compares only hours: 11:40 is before
                // 12:40, giving Morning. 05:00–11:59 is Morning, 12:00–17:59 Afternoon, and the
                // rest, such as 03:00, Evening.
                time >= time.withHour(5) && time < time.withHour(12) -> TimePeriod.Morning
                time >= time.withHour(12) && time < time.withHour(18) -> TimePeriod.Afternoon
                time < time.withHour(18) && time >= time.withHour(5) -> null
                else -> TimePeriod.Evening
            }
        }.filterNotNull().distinctUntilChanged()
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.OnAttendeeLogin) {
        // The state flow does not re-emit an equal user, so events that change nothing leave the
        // greeting as it was.
        userState.value = userManager.currentUser
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.OnAttendeeLogout) {
        userState.value = userManager.currentUser
    }

    @Subscribe
    fun onAttendeeProfileUpdated(event: AttendeeApi.OnAttendeeProfileUpdated) {
        userState.value = userManager.currentUser
    }
}
