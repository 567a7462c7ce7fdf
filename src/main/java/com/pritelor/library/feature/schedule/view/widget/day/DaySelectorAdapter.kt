/*
 * Feeds a horizontal list of days to a RecyclerView and tracks one selected position and the
 * current day. setItems diffs each new list off the main thread and applies the result on it.
 * DiffCallback forces the selected row to rebind. Every bound row gets a click subscription that
 * moves the selection and emits a PositionViewModel.Day through getPositionSelections. setDay
 * hands the current day to each holder before its bind.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.time.ZonedDateTime

open class DaySelectorAdapter(
    protected open val theme: ScheduleTheme,
    private val config: ScheduleConfig
) : MviListAdapter<EventDayViewModel>() {
    protected open var currentDay: ZonedDateTime? = null
    protected open val positionSubject: PublishSubject<PositionViewModel.Day> = PublishSubject.create<PositionViewModel.Day>()

    protected open val dateFormatter = DaySelectorDateFormatter(Controller.getContext())

    /**
     * -1 means that no row is selected.
     */
    private var selectedPosition: Int = -1

    /**
     * selectedPosition is taken when setItems builds the callback, so a later selection change
     * does not affect a diff that is already running.
     */
    protected open class DiffCallback(oldList: List<EventDayViewModel>, newList: List<EventDayViewModel>, private val selectedPosition: Int) :
        MviListAdapter.DiffCallback<EventDayViewModel>(oldList, newList) {

        // The selected and previously selected items are always rebound
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val areContentsTheSame = super.areContentsTheSame(oldItemPosition, newItemPosition)

            return areContentsTheSame && oldItemPosition != selectedPosition && newItemPosition != selectedPosition
        }


        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].day == newList[newItemPosition].day
    }

    override fun createDiffCallback(oldList: List<EventDayViewModel>, newList: List<EventDayViewModel>): DiffUtil.Callback {
        return DiffCallback(oldList, newList, selectedPosition)
    }

    override fun onBindViewHolder(holder: MviListViewHolder<EventDayViewModel>, position: Int) {
        // The selected flag and the today value are both set before super.onBindViewHolder,
        // because DaySelectorViewHolder.bind reads the today value.
        holder.itemView.isSelected = position == selectedPosition

        (holder as? DaySelectorViewHolder)?.setToday(currentDay)

        super.onBindViewHolder(holder, position)

        // The day is captured rather than the position, because positions shift when setItems
        // applies a new list. If the day is gone when the row is clicked, indexOfFirst gives -1,
        // which clears the selection and is still emitted.
        val day = items[position].day

        itemDisposables[holder] = holder.itemView.clicks().subscribe {
            val selectedPosition = items.indexOfFirst { item -> item.day == day }

            setSelectedPosition(selectedPosition)
            positionSubject.onNext(PositionViewModel.Day(selectedPosition, day))
        }
    }

    protected open val disposables = CompositeDisposable()

    override fun setItems(list: List<EventDayViewModel>): Completable {
        // Clearing disposes any diff still in flight, so only the newest list gets applied.
        disposables.clear()

        val result = Observable.just(createDiffCallback(items, list))

        // calculateDiff runs on the single scheduler. updateItems and dispatchUpdatesTo run
        // together on the main thread, which keeps the items and the notifications in step.
        val observable = result
            .map { DiffUtil.calculateDiff(it) }
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .share()

        disposables += observable.subscribe {
            updateItems(list)
            it.dispatchUpdatesTo(this)
        }

        return observable.ignoreElements()
    }

    fun getSelectedItem(): EventDayViewModel? = items.getOrNull(selectedPosition)

    fun getPositionSelections(): Observable<PositionViewModel.Day> = positionSubject

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<EventDayViewModel> {
        val holder = DaySelectorViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.day_selector_item, parent, false),
            dateFormatter
        )

        holder.applyTheme(theme)

        return holder
    }

    protected open val itemDisposables: MutableMap<MviListViewHolder<EventDayViewModel>, Disposable> = mutableMapOf()

    override fun onViewRecycled(holder: MviListViewHolder<EventDayViewModel>) {
        super.onViewRecycled(holder)

        itemDisposables.remove(holder)?.dispose()
    }

    /**
     * Both the old and the new position are notified. For example, moving from 2 to 5 rebinds rows
     * 2 and 5, while passing -1 rebinds only the old row.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        val prevSelectedPosition = this.selectedPosition

        this.selectedPosition = selectedPosition

        if (prevSelectedPosition >= 0) {
            notifyItemChanged(prevSelectedPosition)
        }

        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Every row compares itself to the current day during bind, so a change rebinds all rows. An
     * equal day does nothing.
     */
    open fun setDay(day: ZonedDateTime) {
        if (currentDay != day) {
            currentDay = day
            notifyDataSetChanged()
        }
    }
}
