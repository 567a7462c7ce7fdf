package com.pritelor.core.navigation.view.item

import android.net.Uri
import com.selbero.azimov.pojo.Nav
import org.json.JSONObject

/**
 * A navigation drawer entry: its title and icon, and the screen it opens.
 *
 * @param menuItemId the id of the navigation row
 * @param link the uri the entry opens
 * @param params the query parameters of [link]
 * @param options the entry's options
 * @param nav the navigation that a click on the entry performs
 */
open class DrawerMenuItem(
    val menuItemId: Int,
    val title: String,
    private val iconName: String,
    val link: Uri,
    val params: Map<String, String>?,
    val options: JSONObject,
    val nav: Nav
) : MenuItem {

    /**
     * The icon's name: a drawable resource name or an image url.
     */
    fun icon(): String = iconName

    /**
     * The navigation of this entry; the same instance on each call.
     */
    fun action(): Nav = nav
}
