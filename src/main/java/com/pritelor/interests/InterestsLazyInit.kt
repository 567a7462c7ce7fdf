/*
 * When InterestsComponent is lazily initialized, registers its action provider with the
 * ActionComponent's registry. If that component can't be obtained, the failure is logged and
 * initialization goes on without registration.
 */
package com.pritelor.interests

import android.content.Context
import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.selbero.azimov.util.Log

class InterestsLazyInit(context: Context, private val product: Product) : LazyInitializer<InterestsComponent>() {
    override fun initialize(component: InterestsComponent) {
        try {
            // The actions feature may not be part of the product
            val actionComponent =
                product.getAppComponent<ActionComponent>(ActionComponent::class.java)

            val interestActionProvider = component.createInterestActionProvider()
            actionComponent.actionRegistry.register(interestActionProvider)
        } catch (ex: IllegalArgumentException) {
            Log.errorWithThrowable("InterestsLazyInit", "Error getting ActionComponent", ex)
        }catch (ex: ClassNotFoundException){
            Log.info("InterestsLazyInit", "Unable to register interests with the ActionComponent")
        }
    }

}
