/*
 * Adds the factory for the inbox screen's view models to a screen component.
 */
package com.pritelor.push.messages

import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.screen.ScreenComponent

/**
 * The push inbox screen ("/richpush").
 */
interface PushInboxScreenComponent : ScreenComponent {
    val viewModelFactory: MviViewModelFactory
}
