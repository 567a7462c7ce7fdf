package com.pritelor.registration.feature.push

import android.util.Log
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.push.messages.tags.PushTagService
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.data.RegistrationRepository
import com.pritelor.registration.feature.util.inviteSessionType
import com.pritelor.registration.feature.util.privateSessionType
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * Listens for registrations and syncs them against the push tag service
 * when these are available
 */
class RegistrationPushTagListener(
    private val repository: RegistrationRepository,
    private val pushTagService: PushTagService,
    private val originalSerialProvider: (ObjectIdentifier) -> String? =
        defaultOriginalSerialProvider,
) {
    private val disposables = CompositeDisposable()

    @Subscribe
    @Suppress("UnUsed")
    fun onAttendeeLogout(ev: AttendeeApi.OnAttendeeLogout) {
        if (repository.capabilities.contains(RegistrationService.Capability.Authenticated)) {
            // If we are authenticated from the registration standpoint
            // drop the push tag on logout
            pushTagService.replaceTags("registration", null)
        }
    }

    fun start() {
        // Register with otto on the main thread
        Util.runOnMainThread { BusProvider.register(this) }

        // Hook into the registrations
        val debounceTime = 400L
        val debounceMax = 1000

        // The buffer closes every 400 ms or as soon as 1000 registrations pile up, whichever comes
        // first, so a burst of 2500 updates goes out as lists of 1000, 1000 and 500.
        disposables +=
            repository.registrations.asObservable().subscribeOn(Schedulers.io())
                // Buffer fast updates before sending them
                .buffer(debounceTime, MILLISECONDS, debounceMax).subscribeBy(onError = {
                    Log.w(TAG, "Failed to get registrations: ${it.message}")
                }, onNext = ::onNextRegistrations)

        // Same batching as above for individual change events. Both streams feed the same handler.
        disposables +=
            repository.observeChanges().subscribeOn(Schedulers.io()).buffer(
                debounceTime, MILLISECONDS, debounceMax,
            ).subscribeBy(onError = {
                Log.w(TAG, "Failed to get registration updates: ${it.message}")
            }, onNext = ::onNextRegistrations)
    }

    /**
     * Applies one buffered batch. An empty batch, which the timed buffer emits when nothing
     * changed, makes no service calls.
     */
    private fun onNextRegistrations(registrationList: List<Registration>) {
        val addTags = mutableSetOf<String>()
        val removeTags = mutableSetOf<String>()

        registrationList.forEach { registration ->
            val objectIdentifier = registration.objectIdentifier
            // Other object types are skipped and produce no tags.
            when (objectIdentifier.objectType.type) {
                "session", "private_session", "invite_session" -> {
                    // The internal id tag is always set, the external one
                    // only when the original serial is known
                    val eventId = objectIdentifier.id
                    val eventTags = mutableSetOf<String>()
                    eventTags.add("registration/session/internal/$eventId")

                    originalSerialProvider(registration.objectIdentifier)?.also {
                        eventTags.add("registration/session/external/$it")
                    }

                    // Only these three statuses keep the tags. Any other status removes the
                    // internal tag and, if known, the external one.
                    when (registration.status) {
                        RegistrationStatus.WaitListed, RegistrationStatus.Registered, RegistrationStatus.Mandatory -> {
                            addTags += eventTags
                            removeTags -= eventTags
                        }

                        else -> {
                            // If we do not have a status or the event is not registered drop
                            // the push tags.
                            removeTags += eventTags
                            addTags -= eventTags
                        }
                    }
                }
            }
        }


        if (addTags.isNotEmpty()) pushTagService.addTags(addTags)
        // Removal is sent after addition. Within one batch the latest status of a session decides
        // whether its tags are added or removed.
        if (removeTags.isNotEmpty()) pushTagService.removeTags(removeTags)
    }

    companion object {
        private const val TAG = "RegPushTagListener"

        private val defaultOriginalSerialProvider: (ObjectIdentifier) -> String? = lambda@{ id ->
            val isSessionType = setOf(
                CanonicalTypes.sessionType,
                privateSessionType,
                inviteSessionType,
            ).contains(id.objectType)
            if (isSessionType) {
                // A non-numeric id gives null, so only the internal tag is used.
                Event(id.id.toLongOrNull() ?: return@lambda null).originalSerial
            } else {
                null
            }?.takeIf {
                // A blank serial counts as unknown.
                it.isNotBlank()
            }
        }
    }
}
