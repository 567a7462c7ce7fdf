package com.pritelor.core.navigation.domain

import android.net.Uri
import com.pritelor.beacon.BeaconDelegateManager
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.navigation.data.NavigationItem
import com.pritelor.core.navigation.data.NavigationRole
import com.pritelor.core.navigation.data.NavigationSection
import com.pritelor.core.navigation.data.NavigationStore
import com.pritelor.core.navigation.util.MenuLinkQueryUtil
import com.pritelor.core.user.Role
import com.pritelor.core.user.RoleStore
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.flowables.GroupedFlowable

open class NavigationUseCase constructor(
        /**
         * Store with nav information
         */
        private val navigationStore: NavigationStore,
        /**
         * Store with attendee role information
         */
        private val roleStore: RoleStore,
        /**
         * Api with login information
         */
        private val attendeeApi: AttendeeApi,
        private val beaconDelegateManager: BeaconDelegateManager?,
        private val debugMode: () -> Boolean = DebugSettings::isDebuggable
) {
    /**
     * Each stream is built on first use.
     */
    private val navRoles by lazy { navigationStore.observeRoles().cache() }
    private val navItems by lazy { navigationStore.observeItems().cache() }
    private val navSections by lazy { navigationStore.observeSections().cache() }

    /**
     * If [debugMode] is on will append the diagnostics items
     */
    private fun debugItems() : (Flowable<NavigationItem>) -> Flowable<NavigationItem> {
        return {
            var stream = it
            // debugMode() is read when the returned function is applied, not per emission, so
            // toggling it takes effect on the next call.
            if (debugMode()) {
                // Negative ids keep debug entries apart from store ids. The -1 second argument
                // equals the id given to the Diagnostics section in debugSection, so these items
                // group under that section.
                val items = mutableListOf(NavigationItem(-1, -1,"",
                        "Diagnostics", (Uri.parse("/debug"))))

                // A null manager counts as not listening, so the status entry is shown.
                if (beaconDelegateManager?.isListening() == true) {
                    items.add(NavigationItem(-2, -1,"",
                                    "Beacon Diagnostics", (Uri.parse("/beacon_debug"))))
                } else {
                    items.add(NavigationItem(-2, -1,"",
                                    "Beacon Status", (Uri.parse("/beacon_debug_status"))))
                }

                // concatWith adds the debug entries after every store item, and only once the
                // store stream completes. If that stream never completes, they never appear.
                stream = it.concatWith(Flowable.fromIterable(items))
            }
            stream
        }
    }

    /**
     * If [debugMode] is on will append the diagnostics section
     */
    private fun debugSection() : (Flowable<NavigationSection>) -> Flowable<NavigationSection> {
        return {
            var stream = it
            if (debugMode()) {
                stream = it.concatWith(Flowable.just(
                        NavigationSection(-1, "Diagnostics")))
            }

            stream
        }
    }

    /**
     * Applies a filter based on the attendee roles so we only show items that this attendee is
     * allowed to see.
     */
    private fun filterByRole(
            items: Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>>,
            roles: Flowable<Role>
    ) : Flowable<NavigationItem> {
        return items.concatMap { roleRelationForFlowable ->
            val navItem = roleRelationForFlowable.key ?: return@concatMap Flowable.empty<NavigationItem>()
            val navRolesForItem = roleRelationForFlowable.flatMap { it }.cache()
            val navIsAllowed = navRolesForItem.filter {
                // role-restricted items are only shown to logged-in attendees
                attendeeApi.isLoggedIn()
            }.flatMap { allowedRole ->
                roles.filter { userRole ->
                    userRole.id == allowedRole.roleId.toString()
                }.firstElement().toFlowable().map { navItem }
            }.firstElement().toFlowable()

            val canPublishNonRoleRelatedItem = navRolesForItem
                    .isEmpty() // if nothing was emitted then we know that there are no roles related to this item (so publish!)
                    .toFlowable()
                    .filter { it }
                    .map { navItem }
            // Only allow the item to be published if relevant to user
            navIsAllowed.switchIfEmpty(canPublishNonRoleRelatedItem)
                    // the login item is for signed-out attendees only
                    .filter { !attendeeApi.isLoggedIn() || it.linkUri.path != "/login" }
        }
    }

    /**
     * Emits each item of the list paired with its index
     */
    private fun menuItemIndex(list: MutableList<NavigationItem>) : Flowable<Pair<Int, NavigationItem>> {
        // The index is the item's position after role filtering and debug additions, not its
        // position in the store. It becomes the NavMenuItem index.
        return Flowable.create<Pair<Int, NavigationItem>>({
            val listSize = list.size
            for (i in 0 until listSize) {
                it.onNext(Pair(i, list[i]))
            }
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * returns the [NavMenuItem] marked as default selection, or else the first one
     */
    fun getDefaultNavigationItem(): Maybe<NavMenuItem> {
        val items = getNavigationItemsInSections()
            .concatMap { it }
            .concatMap { it }
            .cache()
        // Picks the first item whose link carries a default_selection query parameter. Otherwise
        // it falls back to the first item overall, and is empty when no item survives filtering.
        return items
                .filter {
                    MenuLinkQueryUtil.getQueryParameter(it.uri, "default_selection") != null
                }
                .firstElement()
                .switchIfEmpty(items.firstElement())
    }

    /**
     * Fetches the [NavigationItem]s associated with a section
     */
    fun getNavigationItemsInSections(): Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> {
        val roles = roleStore.getAllRoles().cache()
        // get all nav items in nav roles
        val navItemMap = navItems
                .compose(debugItems())
                .groupBy({ it }, { l ->
                    navRoles.filter {
                        // An item's roles are linked by navigationItemId, so an item with no
                        // matching role rows is treated as unrestricted.
                        it.navigationItemId == l.id
                    }
                })
                .compose { filterByRole(it, roles) }
                .toList()
                .toFlowable()
                .flatMap { menuItemIndex(it) }
                .groupBy { it.second.sectionId }
                .cache()

        // Sections keep store order, with Diagnostics last.
        return navSections
                .compose(debugSection())
                .concatMap { navMenuSection ->
                    val section = buildNavMenuSection(navMenuSection)
                    // only apply sections that have items
                    navItemMap
                            .filter { it.key == navMenuSection.id }
                            .groupBy({ section }, { it.map { buildNavMenuItem(it.second, it.first) }})
                }
    }

    private fun buildNavMenuItem(next: NavigationItem, index: Int): NavMenuItem {
        val linkBuilder = next.linkUri.buildUpon()
        // A title already in the link wins. Only a missing or empty one is filled in, e.g.
        // "/debug" with title "Diagnostics" becomes "/debug?title=Diagnostics".
        val queryTitle = next.linkUri.getQueryParameter("title")
        if (queryTitle.isNullOrEmpty()) {
            linkBuilder.appendQueryParameter("title", next.title)
        }
        return NavMenuItem(next.id, next.icon, next.title, linkBuilder.build(), next.options, index)
    }

    private fun buildNavMenuSection(navMenuSection: NavigationSection): NavMenuSection {
        return NavMenuSection(navMenuSection.id, navMenuSection.title, navMenuSection.pinned)
    }
}
