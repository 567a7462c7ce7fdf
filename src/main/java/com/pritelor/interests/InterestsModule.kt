/*
 * Declares the interests module: its name, a version read from a string resource, a single
 * component bundle, and detail section builders. The bundle pairs one InterestsComponent with an
 * InterestsLazyInit. The builder map is rebuilt on each access and is null when ActionComponent
 * can't be obtained.
 */
package com.pritelor.interests

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionDetailSection
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.feature.interests.R
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log

class InterestsModule(context: Context, product: Product) : Module {
    /**
     * Assigned in init, which runs before any getter can read it.
     */
    private val product : Product

    override val name = "interests"

    override val version : String

    override val detailsSectionBuilders : Map<String, (Cursor, DetailsView, DataObject) -> DetailsSection>?
        get() {
            try {
                // Only checks that ActionComponent is available; the result is discarded, and a
                // failure falls through to return null.
                product.getAppComponent<ActionComponent>(ActionComponent::class.java)
                val factoryMethod: (cursor: Cursor, view: DetailsView, dataObject: DataObject) -> DetailsSection = {
                        cursor, detailsView, dataObject ->
                    ActionDetailSection(InterestActionType, cursor, detailsView, dataObject)
                }
                // A single entry keyed by InterestActionType.name; each call of the builder makes
                // a new ActionDetailSection for the given cursor, view and object.
                return mapOf(Pair(InterestActionType.name, factoryMethod))
            }catch (ex: IllegalArgumentException){
                Log.errorWithThrowable("InterestsModule", "Error getting ActionComponent", ex)
            }catch (ex: ClassNotFoundException){
                Log.info("InterestsModule", "Unable to register interests with the ActionComponent")
            }

            return null
        }

    /**
     * Built on first access, so the component and its initializer are created once and later reads
     * return the same array.
     */
    private val componentsLazy by lazy {
        arrayOf<ComponentBundle<out AppComponent>>(
            ComponentBundle(
                InterestsComponent::class,
                InterestsComponent(context, product),
                InterestsLazyInit(context, product)
            )
        )
    }

    override val appComponents : Array<ComponentBundle<out AppComponent>>
        get() = getComponentBundles()

    private fun getComponentBundles(): Array<ComponentBundle<out AppComponent>> {
        return componentsLazy
    }

    init {
        this.product = product
        // The version comes from a string resource of the interests feature.
        this.version = context.getString(R.string.interests_version)
    }
}
