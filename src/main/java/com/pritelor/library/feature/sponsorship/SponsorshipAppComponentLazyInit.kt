/*
 * Plugs sponsorship rendering into the schedule screen and into Glide when the component is
 * initialized. The schedule screen component gains a view-model transformer and a view-holder
 * factory, and Glide learns to load an InputStream for a SponsorshipViewModel through the
 * sponsorship loader factory. The component passed in is not read.
 */
package com.pritelor.library.feature.sponsorship

import com.bumptech.glide.Glide
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewHolderFactory
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import com.pritelor.library.feature.sponsorship.view.glide.SponsorshipModelLoaderFactory
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import com.selbero.azimov.Controller
import java.io.InputStream

open class SponsorshipAppComponentLazyInit : LazyInitializer<SponsorshipAppComponent>() {
  override fun initialize(component: SponsorshipAppComponent) {
    Product.getInstance().getScreenComponent(ScheduleScreenComponent::class).apply {
      viewModelTransformer.registerTransformer(SponsorshipViewModelTransformer())
      viewHolderFactoryRegistry.register(SponsorshipViewHolderFactory())
    }
    // append adds this loader after any already registered for the same model and data types
    // instead of replacing them.
    Glide.get(Controller.appContext).registry
      .append(SponsorshipViewModel::class.java, InputStream::class.java, SponsorshipModelLoaderFactory())
  }
}
