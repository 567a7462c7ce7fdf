/*
 * Registers the contact-me feature with the host through one app component bundle, one screen
 * component bundle and one details section builder. The app bundle pairs
 * DefaultContactMeAppComponent with a ContactMeLazyInit that carries the same service factory, so
 * the component only gets its service once that initializer runs. Both component arrays are built
 * on first access and then reused.
 */
package com.pritelor.contactme

import android.content.Context
import android.database.Cursor
import com.pritelor.contactme.data.ContactMeService
import com.pritelor.contactme.view.ContactMeScreenComponent
import com.pritelor.contactme.view.ContactMeSection
import com.pritelor.contactme.view.DefaultContactMeScreenComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

class ContactMeModule(
    context: Context,
    private val product: Product,
    private val contactMeServiceProvider: () -> ContactMeService
) : Module {

    /**
     * Read from resources at construction, so the Context is needed only here and is not kept.
     */
    override val version: String = context.getString(R.string.contact_me_version)

    override val name: String = "contact_me"

    override val appComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                ContactMeAppComponent::class,
                DefaultContactMeAppComponent(product),
                ContactMeLazyInit(contactMeServiceProvider)
            )
        )
    }

    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                ContactMeScreenComponent::class,
                DefaultContactMeScreenComponent(product)
            )
        )
    }

    /**
     * As a getter, this builds a new map on each read. The key "contact_request" selects
     * ContactMeSection, whose constructor matches the (Cursor, DetailsView, DataObject) signature.
     */
    override val detailsSectionBuilders: Map<String, (Cursor, DetailsView, DataObject) -> DetailsSection>
        get() = mapOf(
            "contact_request" to ::ContactMeSection
        )
}
