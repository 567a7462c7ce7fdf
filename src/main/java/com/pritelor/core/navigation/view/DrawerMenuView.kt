/*
 * Wires the left drawer's two RecyclerViews, the main menu and the pinned menu. Each list gets its
 * own MenuItemAdapter and layout manager, and both share one DrawerMenuTheme and view holder
 * factory. The presenter pushes content through showMenuItems and showPinnedMenuItems, passing
 * each list with its selected index.
 */
package com.pritelor.core.navigation.view

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.navigation.view.item.MenuItem
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

class DrawerMenuView(
    component: NavigationComponent,
    activity: Activity,
    leftDrawer: ViewGroup
) : IMvpView {

    /**
     * If the drawer layout lacks either id, assigning to this non-null type fails while the view
     * is being constructed.
     */
    private val menuItemsView: RecyclerView = leftDrawer.findViewById(R.id.rv_menu_items)

    private val pinnedItemsView: RecyclerView = leftDrawer.findViewById(R.id.rv_pinned_menu_items)

    private var menuItemsAdapter: MenuItemAdapter

    private var pinnedItemsAdapter: MenuItemAdapter

    init {
        // One theme instance is created here and shared by both adapters and the divider setup.
        val theme = component.createDrawerMenuTheme(activity)
        menuItemsAdapter = MenuItemAdapter(theme, component.menuItemViewHolderFactory)
        pinnedItemsAdapter = MenuItemAdapter(theme, component.menuItemViewHolderFactory)

        menuItemsView.adapter = menuItemsAdapter

        // stackFromEnd keeps a list that is shorter than the drawer aligned to its bottom edge.
        val layoutManager = LinearLayoutManager(activity).apply {
            stackFromEnd = true
        }

        menuItemsView.layoutManager = layoutManager

        pinnedItemsView.adapter = pinnedItemsAdapter

        // A LayoutManager can be attached to only one RecyclerView, so the pinned list needs its
        // own.
        val pinnedLayoutManager = LinearLayoutManager(activity).apply {
            stackFromEnd = true
        }

        pinnedItemsView.layoutManager = pinnedLayoutManager

        // Dividers are added only when the theme supplies a drawable. Each list gets its own
        // decoration, and both use the same drawable and their manager's orientation.
        theme.background?.let {
            val divider = DividerItemDecoration(activity, layoutManager.orientation)
            val pinnedDivider = DividerItemDecoration(activity, pinnedLayoutManager.orientation)
            divider.setDrawable(it)
            pinnedDivider.setDrawable(it)
            menuItemsView.addItemDecoration(divider)
            pinnedItemsView.addItemDecoration(pinnedDivider)
        }

        pinnedItemsView.background = Theme.DrawableBuilder.create(activity)
                .apply { setResource(R.color.menudrawer_pinned_background) }
                .build()
    }

    /**
     * The selection is set before items because the items setter calls notifyDataSetChanged, so
     * the rebind already sees the new index.
     */
    fun showMenuItems(items: List<MenuItem>, index: Int) {
        menuItemsAdapter.apply {
            this.selectedPosition = index
            this.items = items
        }
        menuItemsView.scrollToPosition(index)
    }

    /**
     * Uses the same order as showMenuItems: the selection first, then the items that trigger the
     * rebind.
     */
    fun showPinnedMenuItems(items: List<MenuItem>, index: Int) {
        pinnedItemsAdapter.apply {
            this.selectedPosition = index
            this.items = items
        }
        pinnedItemsView.scrollToPosition(index)
    }


    fun onDetach() {
    }
}
