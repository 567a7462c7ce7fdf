/*
 * Declares the web-surveys screen component. Implementers must supply the repository and path,
 * while the config, fragment and menu item inflater have defaults. Each read of config or fragment
 * builds a new instance.
 */
package com.pritelor.websurveys

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent
import com.pritelor.websurveys.data.WebSurveysRepository
import com.pritelor.websurveys.view.WebSurveysFragment

interface WebSurveysComponent : ScreenComponent {

    val repository: WebSurveysRepository

    val config: WebSurveysConfig
        get() = WebSurveysConfig()

    override val path: String

    override val fragment: Fragment
        get() = WebSurveysFragment()

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH

    companion object
}
