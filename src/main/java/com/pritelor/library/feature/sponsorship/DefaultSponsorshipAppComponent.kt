/*
 * Builds the sponsorship feature's objects for one product: a remote service made from the
 * product's app info component and the config, a preferences-backed local source, and a repository
 * combining both on its own IO coroutine scope. Service and repository come from weakLazy
 * delegates, and the schedule augmenter wraps whichever repository the delegate returns.
 */
package com.pritelor.library.feature.sponsorship

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter
import com.pritelor.library.feature.sponsorship.config.DefaultSponsorshipConfig
import com.pritelor.library.feature.sponsorship.config.SponsorshipConfig
import com.pritelor.library.feature.sponsorship.data.DefaultSponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.local.PrefsLocalSponsorshipSource
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipService
import com.pritelor.library.feature.sponsorship.domain.SponsorshipScheduleAugmenter
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import com.pritelor.library.feature.weakLazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class DefaultSponsorshipAppComponent(val product: Product) : SponsorshipAppComponent {
  /**
   * The lambda reads config, which is assigned after the init block in construction order, so it
   * must not run before the constructor finishes.
   */
  private val sponsorshipServiceDelegate = weakLazy {
    EventbaseSponsorshipService(product.getAppComponent(AppInfoProvider::class), config)
  }

  open val sponsorshipService: SponsorshipService
      by sponsorshipServiceDelegate

  open val localSponsorshipSource = PrefsLocalSponsorshipSource()

  private val sponsorshipRepositoryDelegate = weakLazy {
    // The scope pairs the IO dispatcher with a fresh Job, so its coroutines are not children of
    // any outside job.
    DefaultSponsorshipRepository(sponsorshipService,
      localSponsorshipSource, CoroutineScope(Dispatchers.IO + Job()),
      product.getAppComponent(AppInfoProvider::class.java))
  }

  open val sponsorshipRepository: SponsorshipRepository
      by sponsorshipRepositoryDelegate

  /**
   * A new augmenter is built on every read; all of them share the repository the delegate
   * supplies.
   */
  override val scheduleListAugmenter: ScheduleListAugmenter
    get() = SponsorshipScheduleAugmenter(sponsorshipRepository)

  override fun onRelease() {
  }

  init {
    SponsorshipViewModelTransformer()
  }

  open val config: SponsorshipConfig = DefaultSponsorshipConfig()
}
