/*
 * Fixes the generic MVI view model to inbox intents, InboxViewState and PartialInboxViewState,
 * giving the factory one class to match.
 */
package com.pritelor.push.messages.view.model

import com.pritelor.mvi.model.MviViewModel
import com.pritelor.push.messages.view.intent.MviInboxIntent
import com.pritelor.push.messages.view.state.InboxViewState
import com.pritelor.push.messages.view.state.PartialInboxViewState

abstract class MviInboxViewModel : MviViewModel<MviInboxIntent, InboxViewState, PartialInboxViewState>()
