/*
 * RecyclerView of days that receives day lists and selection updates through Rx subjects and
 * scrolls the selected day to the centre. initView must run first: it installs the adapter and
 * layout manager, creates the subjects and subscribes to them, so calling setDays or selectDay
 * earlier throws on the uninitialised subjects. Taps from the adapter and outside selections both
 * end in a centring scroll.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

open class DaySelector @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    open lateinit var setDaysPublishSubject: PublishSubject<List<EventDayViewModel>>
    open lateinit var selectDayPublishSubject: PublishSubject<PositionUpdate<*>>

    open fun initView(adapter: DaySelectorAdapter) {

        this.adapter = adapter
        layoutManager = DaySelectorLayoutManager(context)
        addItemDecoration(EvenSpaceItemDecoration(0))
        itemAnimator = null

        setDaysPublishSubject = PublishSubject.create()
        selectDayPublishSubject = PublishSubject.create()


        // Drops the subscriptions from an earlier initView so that calling it again does not
        // subscribe twice.
        disposables.clear()
        // The empty seed makes the first non-empty list count as a size change. The even-spacing
        // layout listener is added whenever the item count changes, and switchMapCompletable
        // abandons a pending setItems when a newer list arrives.
        disposables += setDaysPublishSubject
                .startWith(listOf<EventDayViewModel>())
                .distinctUntilChanged()
                .scan { oldValue, newValue ->
                    if (oldValue.size != newValue.size) {
                        viewTreeObserver.addOnGlobalLayoutListener(EvenSpaceGlobalLayoutListener(this@DaySelector))
                    }
                    newValue
                }
                .switchMapCompletable { adapter.setItems(it) }
                .subscribe({}, {})

        // Tapped days that have an index are scrolled to the centre; days without one are ignored.
        disposables += itemSelectedObservable
                .subscribe { day ->
                    day.index?.let { index ->
                        layoutManager?.startSmoothScroll(
                                CenterFixedTimeLinearSmoothScroller(context, index))
                    }
                }
        // An update equal to the previous one is skipped, and a null index is passed to the
        // adapter as -1.
        disposables += selectDayPublishSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { update ->

                    adapter.setSelectedPosition(update.position.index ?: -1)

                    update.position.index?.let { index ->
                        (layoutManager as? DaySelectorLayoutManager)?.let { layoutManager ->
                                if (isLaidOut && update.smoothScroll) {
                                    layoutManager.startSmoothScroll(
                                            CenterFixedTimeLinearSmoothScroller(context, index))
                                } else {
                                    // Run the scrollToPositionAfterLayout
                                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                        // Otherwise the jump waits for the next layout pass, and
                                        // the listener removes itself so it runs only once.
                                        override fun onGlobalLayout() {
                                            layoutManager.scrollToPosition(index)
                                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        }

                                    })

                                }
                        }
                    }
                }

    }

    fun selectDay(update: PositionUpdate<*>) {
        // Only day positions are forwarded; other position types are dropped.
        if (update.position is PositionViewModel.Day) {
            selectDayPublishSubject.onNext(update)
        }
    }

    /**
     * Valid only after initView; the cast fails while no DaySelectorAdapter is set.
     */
    val itemSelectedObservable: Observable<PositionViewModel.Day>
        get() = (adapter as DaySelectorAdapter).getPositionSelections()

    fun setDays(days: List<EventDayViewModel>) {
        setDaysPublishSubject.onNext(days)
    }

    /**
     * When false, the list stops intercepting touches from its items.
     */
    var canScroll: Boolean = true
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return if (canScroll) super.onInterceptTouchEvent(e) else false
    }

    /**
     * Holds the three subscriptions made in initView.
     */
    protected open val disposables = CompositeDisposable()
}
