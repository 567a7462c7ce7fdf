/*
 * Describes the surveys screen for navigation: its route path, screen config, fragment and menu
 * row. Every getter builds a new object on each read, so each access returns a fresh fragment,
 * config and menu inflater.
 */
package com.pritelor.library.feature.surveys

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.library.feature.surveys.view.SurveyFragment
import com.pritelor.library.feature.surveys.view.SurveysMenuItemVH
import com.selbero.azimov.Controller
import com.selbero.azimov.R

open class DefaultSurveysComponent(private val product: Product) : SurveysComponent {
    override val path = "/surveys"
    override val screenConfig: SurveyScreenConfig
        get() = DefaultSurveyScreenConfig(Controller.getContext())
    override val fragment: Fragment
        get() = SurveyFragment()

    /**
     * Inflates the menu row with attachToRoot false, so the parent is used only for layout params,
     * and passes the view and the product to the view holder.
     */
    override val menuItemInflater: MenuItemInflater
        get() = object : MenuItemInflater {
            override fun create(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder {
                return SurveysMenuItemVH(
                    inflater.inflate(R.layout.surveys_menu_item, parent, false),
                    product
                )
            }
        }

    override fun onRelease() = Unit
}
