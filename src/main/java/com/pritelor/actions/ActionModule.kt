package com.pritelor.actions

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module

/**
 * Registers the [ActionComponent], so that features can register their actions with it.
 */
class ActionModule(private val context: Context) : Module {

    override val name: String = "Actions"

    override val version: String = "1.0"

    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(ActionComponent::class, ActionComponent(context))
        )
}
