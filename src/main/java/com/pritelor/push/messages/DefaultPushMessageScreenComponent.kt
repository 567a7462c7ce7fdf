/*
 * Sets the rich message screen's path and the standard menu item inflater, and leaves onRelease
 * empty; each subclass supplies the fragment.
 */
package com.pritelor.push.messages

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH

/**
 * Implementations supply the fragment that shows the message.
 */
abstract class DefaultPushMessageScreenComponent : PushMessageScreenComponent {

    override val path = "/richpushmessage"

    abstract override val fragment: Fragment

    override val menuItemInflater: StandardMenuItemVH.Companion
        get() = StandardMenuItemVH

    override fun onRelease() {
    }
}
