/*
 * Creates inbox view models that share one PushInbox and transformer.
 */
package com.pritelor.push.messages.view.model

import androidx.lifecycle.ViewModel

import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.push.messages.PushInbox

open class MviInboxViewModelFactory(
    protected open val inbox: PushInbox,
    protected open val transformer: MessageViewModelTransformer
) : MviViewModelFactory() {

    /**
     * The class is matched exactly, so only a request for MviInboxViewModel itself returns a
     * DefaultMviInboxViewModel, which extends it; any other class, including a subclass, throws
     * IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(clazz: Class<T>): T =
        if (clazz == MviInboxViewModel::class.java) {
            DefaultMviInboxViewModel(
                inbox = inbox,
                transformer = transformer,
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel $clazz")
        }
}
