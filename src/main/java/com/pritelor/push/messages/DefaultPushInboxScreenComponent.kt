/*
 * The default inbox screen: path "/richpush", the standard menu item inflater and a view model
 * factory over the push inbox. The class is open, so a subclass can replace members. onRelease
 * does nothing.
 */
package com.pritelor.push.messages

import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.push.PushAppComponent
import com.pritelor.push.messages.view.PushInboxFragment
import com.pritelor.push.messages.view.model.MessageViewModelTransformer
import com.pritelor.push.messages.view.model.MviInboxViewModelFactory

open class DefaultPushInboxScreenComponent(protected open val product: Product) : PushInboxScreenComponent {

    override val path = "/richpush"

    /**
     * Each read creates a new fragment instance.
     */
    override val fragment: PushInboxFragment
        get() = PushInboxFragment()

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    /**
     * Built on first use, over the push component's inbox.
     */
    override val viewModelFactory: MviViewModelFactory by lazy {
        // The lookup runs at first access rather than at construction, so PushAppComponent must be
        // registered by then.
        MviInboxViewModelFactory(
            product.getAppComponent(PushAppComponent::class.java).inbox,
            MessageViewModelTransformer()
        )
    }

    override fun onRelease() {
    }
}
