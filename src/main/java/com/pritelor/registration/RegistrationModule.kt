/*
 * Declares the registration module to the host. It supplies the module name, a version read from
 * resources, one RegistrationComponent bundle with its lazy initializer, and a detail section
 * builder that is offered only when the product has an ActionComponent.
 */
package com.pritelor.registration

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.feature.registration.R
import com.pritelor.registration.action.RegistrationActionType
import com.pritelor.registration.api.RegistrationService
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log

class RegistrationModule(
    context: Context,
    private val product: Product,
    registrationServiceProvider: () -> RegistrationService
) : Module {
    private val moduleName = "registration"

    override val version: String = context.getString(R.string.registration_version)

    override val name: String get() {
        return moduleName
    }

    /**
     * Built once on first read, so every read of appComponents returns the same component
     * instance.
     */
    private val cachedAppComponents: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(
                RegistrationComponent::class,
                RegistrationComponent(context),
                RegistrationLazyInitializer(product, registrationServiceProvider)
            )
        )
    }

    override val appComponents: Array<ComponentBundle<out AppComponent>> get() {
        return cachedAppComponents
    }

    /**
     * Looks up the ActionComponent on each read. It returns a new map keyed by the action type
     * name, or null when the lookup fails.
     */
    override val detailsSectionBuilders: MutableMap<String, (Cursor, DetailsView, DataObject) -> DetailsSection?>? get() {
        if (getActionComponent(product) != null) {
            return mutableMapOf(
                RegistrationActionType.name to RegistrationDetailSectionFactory::createDetailSection
            )
        }
        return null
    }

    companion object {
        /**
         * A missing component shows up as IllegalArgumentException or ClassNotFoundException. Both
         * are logged and turned into null, while any other exception propagates.
         */
        fun getActionComponent(product: Product): ActionComponent? {
            return try {
                product.getAppComponent<ActionComponent>()
            } catch (e: IllegalArgumentException) {
                Log.errorWithThrowable("RegistrationModule", "Error getting ActionComponent", e)
                null
            } catch (e: ClassNotFoundException) {
                Log.errorWithThrowable("RegistrationModule", "Error getting ActionComponent", e)
                null
            }
        }
    }
}
