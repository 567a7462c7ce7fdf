/*
 * Serves sponsorship data through a BehaviorSubject that is filled first from local storage, then
 * from the remote service. While the subject has no value, reads subscribe once to the app info
 * stream, and each new event code reloads local data, publishes it and triggers a remote check.
 * Reads after a value exists trigger a remote check instead. A remote fetch runs only after the
 * stored next-check time has passed; it saves the result and republishes the reloaded local copy.
 */
package com.pritelor.library.feature.sponsorship.data

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.sponsorship.data.local.LocalSponsorshipSource
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class DefaultSponsorshipRepository(
  protected val remoteSource: SponsorshipService,
  protected val localSource: LocalSponsorshipSource,
  private val coroutineScope: CoroutineScope,
  private val appInfoProvider: AppInfoProvider
) : SponsorshipRepository {
  private val disposables = CompositeDisposable()
  private val infoSubscribed = AtomicBoolean(false)

  protected val subject = BehaviorSubject.create<SponsorshipData>()
  protected val nextCheckTime: AtomicLong = AtomicLong(0)

  override val sponsorships: Observable<SponsorshipData>
    get() {
      if (subject.hasValue().not()) {
        // compareAndSet lets only the first read before any value add the info subscription, even
        // under concurrent reads.
        if (infoSubscribed.compareAndSet(false, true)) disposables.add(
          appInfoProvider.getInfoStream()
            .distinctUntilChanged { t -> t.eventCode }
            .subscribe { sendSponsorships() })
      } else {
        checkRemote()
      }
      // Each caller gets the latest value at once, and equal consecutive republishes are dropped.
      return subject.distinctUntilChanged()
    }

  protected open fun checkRemote() {
    // Example: at the initial 0 the fetch always runs; after a fetch sets a later time, reads
    // before that time do nothing.
    if (nextCheckTime.get() < System.currentTimeMillis()) {
      coroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
        Log.verbose("DefaultSponsorshipRepository",
          "Caught exception during background sync: ${throwable.message}")
      }) {
        remoteSource.fetchSponsorships()?.let {
          nextCheckTime.set(it.nextCheckTime)
          localSource.save(it)
          // The reloaded local copy is published, not the fetched object itself.
          subject.onNext(localSource.load())
        }
      }
    }
  }

  protected open fun sendSponsorships() {
    coroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
      Log.verbose("DefaultSponsorshipRepository",
        "Caught exception retrieving sponsorships from prefs: ${throwable.message}")
    }) {
      localSource.load().let {
        nextCheckTime.set(it.nextCheckTime)
        subject.onNext(it)
        checkRemote()
      }
    }
  }
}
