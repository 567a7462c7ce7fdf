/*
 * Creates one SchedulePage for each pager position, gives it its page model and merges the pages'
 * scroll reports into a single intent stream. instantiateItem builds and initializes a page and
 * records it in schedulePages by position, and destroyItem undoes this and disposes that page's
 * init subscription. updatePages swaps in the model list and pushes the new models to the pages
 * that are live, and onPositionUpdate routes an outside position to the page it names. release
 * clears all subscriptions and the page map.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.CoroutineScope

open class SchedulePagerAdapter(
    protected val context: Context,
    protected val appComponent: ScheduleAppComponent,
    protected val screenComponent: ScheduleScreenComponent,
    protected val actionRegistry: ActionRegistry,
    protected val loginOnClick: () -> Unit,
    protected val actionModelOnClick: ((ActionModel) -> Unit)?,
    protected val backgroundScope: CoroutineScope,
) : PagerAdapter() {

    /**
     * Stays null until updatePages runs; until then getCount is 0 and instantiateItem skips
     * initView.
     */
    protected var pages: List<SchedulePageViewModel>? = null
    protected val intentSubject = PublishSubject.create<MviScheduleIntent>()

    /**
     * Holds only the pages that are currently instantiated, keyed by pager position.
     */
    protected val schedulePages = HashMap<Int, SchedulePage>()

    protected val disposables = CompositeDisposable()

    /**
     * Holds one init subscription for each position, so destroyItem can remove just that one from
     * disposables.
     */
    private val initDisposables = HashMap<Int, Disposable>()

    fun getIntents(): Observable<MviScheduleIntent> = intentSubject

    /**
     * Each live page gets the model at its own index, so newPages must cover every key in
     * schedulePages. notifyDataSetChanged runs before the pages' Maybes are merged and only the
     * first value is kept; with no live pages the result completes empty.
     */
    fun updatePages(newPages: List<SchedulePageViewModel>, currentPagerPosition: PositionDataViewModel?): Maybe<PositionDataViewModel> {
        pages = newPages

        schedulePages.keys.map {
            val schedulePage = schedulePages[it]

            schedulePage?.setNewViewModel(newPages[it], currentPagerPosition)
        }.run {
            notifyDataSetChanged()

            return Maybe.merge(this).firstElement()
        }
    }

    /**
     * Only Schedule positions are routed, and only to the page at their pageIndex if that page is
     * live; anything else is dropped.
     */
    fun onPositionUpdate(update: PositionUpdate<*>) {
        (update.position as? PositionViewModel.Schedule)?.also {
            schedulePages[it.pageIndex]?.onPositionUpdate(update)
        }
    }

    /**
     * CompositeDisposable.remove also disposes the page's init subscription.
     */
    open override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as? View)
        schedulePages.remove(position)
        initDisposables.remove(position)?.let { disposables.remove(it) }
    }

    open override fun getCount(): Int = pages?.size ?: 0

    open override fun getPageTitle(position: Int): CharSequence? {
        return pages?.get(position)?.name
    }

    /**
     * The page is added to the container at once, but initView runs only when a model exists for
     * this position, and any error from it is swallowed by onErrorComplete.
     */
    open override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val schedulePage = SchedulePage(context).apply {
            container.addView(this)
        }

        schedulePages[position] = schedulePage

        pages?.get(position)?.also {
            disposables += schedulePage.initView(
                appComponent,
                screenComponent,
                actionRegistry,
                actionModelOnClick,
                loginOnClick,
                it,
                backgroundScope
            )
                .onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = { }
                )
                .also { initDisposables[position] = it }
        }

        // Identical consecutive triples are dropped, and each new one becomes an UpdatePosition
        // intent tagged with this page's pager position.
        schedulePage.getScrollingObservable()
            .distinctUntilChanged()
            .map { (newIndex, newId, newTime) ->
                MviScheduleIntent.UpdatePosition(
                    PositionViewModel.Schedule(newIndex, newId, position, newTime)
                )
            }
            .subscribe(intentSubject)

        return schedulePage
    }

    /**
     * instantiateItem returns the page view itself, so a page matches its own view.
     */
    open override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    /**
     * clear, unlike dispose, leaves the composite usable, so pages instantiated later can still
     * add their subscriptions.
     */
    fun release() {
        disposables.clear()
        initDisposables.clear()
        schedulePages.clear()
    }
}
