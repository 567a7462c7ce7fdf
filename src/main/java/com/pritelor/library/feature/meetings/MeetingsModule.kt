/*
 * Declares the meetings module: its version from a string resource, its name, and the app
 * components it contributes.
 */
package com.pritelor.library.feature.meetings

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.meetings.api.MeetingService
import com.selbero.azimov.services.MeetingsApi

class MeetingsModule(
    context: Context,
    product: Product,
    meetingsServiceProvider: () -> MeetingService
): Module {
    override val version = context.getString(R.string.meetings_version)
    override val name = "meetings"
    /**
     * Built on first access; the meetings component pairs its default implementation with the lazy
     * initializer, while the dummy API is registered without one.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy { arrayOf(
        ComponentBundle(MeetingsAppComponent::class, DefaultMeetingsAppComponent(meetingsServiceProvider), MeetingsAppComponentLazyInit(product)),
        ComponentBundle(MeetingsApi::class, DummyMeetingsApi())

    )}
}
