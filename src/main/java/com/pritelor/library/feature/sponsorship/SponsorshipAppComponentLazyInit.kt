package com.pritelor.library.feature.sponsorship

import com.bumptech.glide.Glide
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getScreenComponent2
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewHolderFactory
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import com.pritelor.library.feature.sponsorship.view.glide.SponsorshipModelLoaderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import com.selbero.azimov.Controller
import java.io.InputStream

/**
 * On component init, registers sponsorship view support with the schedule screen and with Glide.
 */
open class SponsorshipAppComponentLazyInit : LazyInitializer<SponsorshipAppComponent>() {
  override fun initComponent(component: SponsorshipAppComponent) {
    // TODO figure out generics
    (Product.getInstance().getScreenComponent2(ScheduleScreenComponent::class) as ScheduleScreenComponent).apply {
      // Both registrations are needed for the schedule screen to turn and show sponsorship items.
      viewModelTransformer.register(SponsorshipViewModelTransformer())
      viewHolderFactoryRegistry.register(SponsorshipViewHolderFactory())
    }
    Glide.c(Controller.getAppContext()).j()
      .d(SponsorshipViewModel::class.java, InputStream::class.java, SponsorshipModelLoaderFactory())
  }
}
