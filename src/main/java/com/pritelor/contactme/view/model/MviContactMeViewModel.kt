package com.pritelor.contactme.view.model

import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.mvi.model.MviViewModel

/**
 * Binds intent, full state and partial state types for the contact me screen.
 */
abstract class MviContactMeViewModel :
    MviViewModel<MviContactMeIntent, ContactMeState, PartialContactMeViewState>()
