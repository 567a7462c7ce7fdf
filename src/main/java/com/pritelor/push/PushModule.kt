/*
 * Declares the push module to the product: its name, a version read from a string resource, one
 * app component and two screen components. Each component is paired in a ComponentBundle with the
 * interface it is registered under. Both arrays are lazy, so their components are created on the
 * first read of each property and reused after that.
 */
package com.pritelor.push

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.push.messages.DefaultPushInboxScreenComponent
import com.pritelor.push.messages.PushInboxScreenComponent
import com.pritelor.push.messages.PushMessageScreenComponent
import com.pritelor.push.urbanairship.AirshipLazyInitializer
import com.pritelor.push.urbanairship.UrbanAirshipPushAppComponent
import com.pritelor.push.urbanairship.UrbanAirshipPushMessageScreenComponent
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.R

/**
 * Registers the Urban Airship push component (started once the terms of use are accepted), the
 * push inbox screen ("/richpush") and the rich message screen ("/richpushmessage").
 */
class PushModule(
    context: Context,
    private val product: Product
) : Module {

    override val name: String = "push"

    override val version: String = context.getString(R.string.push_version)

    /**
     * The bundle's third argument is the initializer handed over along with the component; it is
     * created once with the array.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                PushAppComponent::class,
                UrbanAirshipPushAppComponent(),
                AirshipLazyInitializer()
            )
        )
    }

    /**
     * The inbox component keeps the product so it can look up PushAppComponent later; the message
     * component takes no arguments.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                PushInboxScreenComponent::class,
                DefaultPushInboxScreenComponent(product)
            ),
            ComponentBundle(
                PushMessageScreenComponent::class,
                UrbanAirshipPushMessageScreenComponent()
            )
        )
    }
}
