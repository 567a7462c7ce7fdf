/*
 * Registers the bot feature as a module with a fixed name, a version from string resources, and
 * one screen component bundle.
 */
package com.pritelor.library.feature.bot

import android.content.Context
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.screen.ScreenComponent

class BotModule(context: Context) : Module {
    override val name: String = "Bot"
    override val version: String = context.getString(R.string.bot_version)

    /**
     * This is a getter, so each read builds a new array and new component instances.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>>
        get() = arrayOf(
            ComponentBundle(BotComponent::class, GenericBotComponent(), BotLazyInitializer())
        )
}
