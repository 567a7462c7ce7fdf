package com.pritelor.core.navigation.view.viewholder

import android.view.View
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.analytics.SideMenuNavigationClickTrackEvent
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.selbero.azimov.model.Reflect
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * A click on the row reports the click and opens the entry's screen.
 */
fun MenuItemViewHolder.setOnClick(menuItem: DrawerMenuItem) {
    itemView.isClickable = true
    itemView.setOnClickListener {
        Product.getInstance().getAppComponent(AnalyticsComponent::class.java)
            .analyticsTrackUseCase
            .trackEvent(SideMenuNavigationClickTrackEvent(menuItem))
        ReplaceInfoUtil.openNav(menuItem.action())
    }
}

/**
 * Shows the title in the theme's text style.
 */
fun MenuItemViewHolder.setTitle(title: String, theme: DrawerMenuTheme) {
    titleView?.apply {
        text = if (theme.isTextUppercase) title.uppercase() else title
        setTextColor(theme.textColor)
        textSize = theme.textSize
    }
}

/**
 * Shows the drawable of the given name; the icon is hidden when images are hidden or no drawable
 * has that name.
 */
fun MenuItemViewHolder.setIcon(icon: String, hideImage: Boolean) {
    iconView?.apply {
        val drawable = if (hideImage || icon.isBlank()) null else Reflect.loadDrawable(context, icon)
        setImageDrawable(drawable)
        visibility = if (drawable == null) View.GONE else View.VISIBLE
    }
}
