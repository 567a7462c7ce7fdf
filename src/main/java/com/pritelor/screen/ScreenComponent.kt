/*
 * A screen that is registered under a path, with its fragment and its menu item inflater.
 */
package com.pritelor.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.Component
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater

interface ScreenComponent : Component {

    val path: String

    val fragment: Fragment
    val menuItemInflater: MenuItemInflater

}
