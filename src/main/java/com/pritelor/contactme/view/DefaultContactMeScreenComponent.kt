package com.pritelor.contactme.view

import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH

/**
 * The contact me screen ("/contactme"), opened from the contact request details section.
 */
open class DefaultContactMeScreenComponent(protected open val product: Product) : ContactMeScreenComponent {

    override val path = "/contactme"

    /**
     * A new fragment is created on every access.
     */
    override val fragment: ContactMeFragment
        get() = ContactMeFragment()

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    override fun onRelease() {
    }
}
