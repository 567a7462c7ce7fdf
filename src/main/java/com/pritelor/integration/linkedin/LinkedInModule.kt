/*
 * Describes the LinkedIn module to the core: its name, a version read from resources at
 * construction, and a single component bundle.
 */
package com.pritelor.integration.linkedin

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product

class LinkedInModule(private val context: Context,
                     private val product: Product) : Module {

    override val version: String = context.getString(R.string.linkedin_version)

    private val moduleName = "LinkedIn"

    override val name: String
        get() = moduleName

    /**
     * Each read builds a new LinkedInComponent, so callers that read this twice get separate lazy
     * login managers and services.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(LinkedInComponent::class, LinkedInComponent(context, product))
        )

}
