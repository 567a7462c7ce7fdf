/*
 * Builds the drawer's regular and pinned menu lists from the navigation use case and hands them to
 * the view. initDrawerItems subscribes to the use case; for each emission it splits the grouped
 * sections by their pinned flag, maps each group's items through the component's
 * menuItemViewFactory, collects the results into a list and delivers it on the main thread with
 * the index of the item whose nav matches this presenter's nav. Every subscription goes into one
 * CompositeDisposable that detachView clears. The view?. calls drop any list that arrives while no
 * view is attached.
 */
package com.pritelor.core.navigation.view

import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.navigation.domain.NavMenuItem
import com.pritelor.core.navigation.domain.NavMenuSection
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.core.util.getAppComponent
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DrawerMenuItemPresenter(
    private val component: NavigationComponent,
    private val nav: Nav?
) : MvpPresenter<DrawerMenuView>() {

    /**
     * Holds the outer use-case subscription plus the two list subscriptions added on every
     * emission; they build up until detachView clears them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Maps the items of a navigation group to menu items
     */
    private fun mapNavGroup(navigationItemsInSection: GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>)
            : Flowable<MenuItem> {
        // concatMap subscribes to the inner flowables one after another, so items keep their
        // source order and each inner flowable must complete before the next one starts.
        return navigationItemsInSection
                .concatMap { it }
                .map {
                    component.menuItemViewFactory.toMenuItem(it)
                }
    }

    /**
     * Returns the first position holding a DrawerMenuItem whose nav equals this presenter's nav.
     * Headers and other item types never match. For example, [header, A, B] with B matching gives
     * 2; no match gives -1, which the adapter treats as no selection.
     */
    private fun indexOfSelectedItem(items: List<MenuItem>): Int {
        items.forEachIndexed { index, menuItem ->
            if (menuItem is DrawerMenuItem && menuItem.nav == nav) {
                return index
            }
        }
        return -1
    }

    private fun updateMenuItems(items: List<MenuItem>) {
        view?.showMenuItems(items, indexOfSelectedItem(items))
    }

    private fun updatePinnedMenuItems(items: List<MenuItem>) {
        view?.showPinnedMenuItems(items, indexOfSelectedItem(items))
    }

    /**
     * clear() disposes the subscriptions but leaves the container usable, so initDrawerItems can
     * subscribe again after a later attach.
     */
    override fun detachView() {
        super.detachView()
        disposables.clear()
    }

    fun initDrawerItems() {
        // LATEST keeps only the newest pending emission when downstream falls behind. The mapping
        // to sections runs on io and the consumer runs on the main thread.
        val rxSubscription = Product.getInstance()
                .getAppComponent(NavigationComponent::class)
                .useCaseObservable
                .toFlowable(BackpressureStrategy.LATEST)
                .map { it.getNavigationItemsInSections() }
                .cache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Regular list: groups with a null or unpinned key pass the filter. Each
                    // non-empty section becomes its forHeader header followed by its items, so [a,
                    // b] yields [header, a, b]. An empty section yields nothing, which keeps a
                    // header from standing alone.
                    disposables.add(
                            it.filter { group ->
                                !(group.key?.pinned ?: false)
                            }.concatMap { group ->
                                group.key?.let { section ->
                                    return@concatMap mapNavGroup(group)
                                            .toList()
                                            .flatMapPublisher { items ->
                                                if (items.isEmpty()) Flowable.empty<MenuItem>()
                                                else Flowable.fromIterable(items)
                                                        .startWith(component.menuItemViewFactory.forHeader(section))
                                            }
                                }

                                // Groups without a key pass the filter above but add nothing to
                                // the list.
                                return@concatMap Flowable.empty()
                            }
                                    .toList().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                        updateMenuItems(it)
                                    }, Consumer {
                                        // Errors are only logged, so the adapter keeps the items
                                        // it already shows.
                                        Log.verbose("NavMenuItemPresenter", it.message)
                                    })
                    )

                    // Pinned list: only groups whose key is non-null and pinned. Their items are
                    // concatenated without section headers.
                    disposables.add(
                            it.filter {
                                it.key?.pinned ?: false
                            }.concatMap {
                                mapNavGroup(it)
                            }
                                    .toList()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                        // The selected index is counted within the pinned list,
                                        // separately from the regular list.
                                        updatePinnedMenuItems(it)
                                    }, Consumer {
                                        Log.verbose("NavMenuItemPresenter", it.message)
                                    })
                    )
                }, Consumer {
                    Log.verbose("NavMenuItemPresenter", it.message)
                })

        disposables.add(rxSubscription)
    }
}
