/*
 * Keeps one always-shown action-bar item in step with a single filter: its title and icon follow
 * that filter's change status, and a click opens a screen for it. The constructor adds the item
 * hidden. Each updateMenuItem call swaps the subscription and click listener for a new filter id.
 * dispose releases both.
 */
package com.pritelor.library.feature.filters.view.menu

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import com.pritelor.core.activity.NavActivityIntent
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

open class FilterActionBarMenuItem(
    menu: Menu,
    protected val registry: FilterRegistry,
    protected val screenComponent: FiltersScreenComponent,
    protected val activity: Activity
) {
    protected open val theme: FilterTheme = screenComponent.createTheme(activity)
    protected open val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Added with group, id and order 0 and an empty title, and kept hidden until updateMenuItem
     * finds a use case.
     */
    protected open val menuItem: MenuItem? = menu.add(0, 0, 0, "")?.apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        isVisible = false
    }

    open fun updateMenuItem(filterId: String?) {
        // Clearing, rather than disposing, drops the previous filter's subscription while keeping
        // the container usable for the next one.
        disposables.clear()
        val fuc = filterId?.let(registry::findUseCase)
        // Rechecking filterId smart-casts it to String for the lambdas below.
        if (fuc != null && filterId != null) {
            // hasValueChanges runs on io and its results arrive on the main thread, where menu
            // items are changed. Errors are swallowed, so the last title and icon stay.
            disposables += fuc.hasValueChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {},
                    onNext = { isApplied ->
                        if (isApplied) {
                            menuItem?.title = registry.getSemantics(filterId).getMenuItemAppliedText()
                            menuItem?.icon = theme.getLayeredDrawable(activity)

                        } else {
                            menuItem?.title = registry.getSemantics(filterId).getMenuItemNotAppliedText()
                            menuItem?.icon = theme.getBackgroundDrawable(activity)
                        }
                    }
                )
            // The listener is set at once, so the item can be clicked before the first emission.
            menuItem?.setOnMenuItemClickListener(createClickListener(filterId))
            menuItem?.isVisible = true
        } else {
            menuItem?.setOnMenuItemClickListener(null)
            menuItem?.isVisible = false
        }
    }

    protected open fun createClickListener(filterId: String): MenuItem.OnMenuItemClickListener =
        MenuItem.OnMenuItemClickListener {
            // For a path p with no query and filterId x, this builds p?filter_id=x. Returning true
            // below consumes the click.
            val uri = Uri.parse(screenComponent.path).buildUpon()
                .appendQueryParameter("filter_id", filterId)
                .build()
            val intent = NavActivityIntent.Builder().build()
            intent.start(activity, uri)
            activity.overridePendingTransition(R.anim.filter_enter, R.anim.filter_exit)
            true
        }

    fun dispose() {
        menuItem?.setOnMenuItemClickListener(null)
        // After dispose the container cannot be reused, and later adds to it are disposed
        // immediately.
        disposables.dispose()
    }
}
