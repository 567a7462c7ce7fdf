/*
 * Turns id and name pairs into chips and reports each chip's checked state as an (id, checked)
 * pair. addItem inflates a chip, styles it from theme when one is set, and adds it both to the
 * layout and to chipList. It then pipes the chip's check changes into selectionSubject, which
 * outside code reads through selectionOutput. A theme therefore only affects chips added after it
 * is assigned.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.selbero.azimov.util.CustomFont
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Chip group that dynamically adds and tracks chips
 * created from string ids and names
 */
@Suppress("LeakingThis")
open class FilterChipGroup @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ChipGroup(context, attrs, defStyleAttr) {
    /**
     * As a BehaviorSubject it keeps only the latest pair, so a new subscriber gets the most
     * recently changed chip's id and state, not every chip's state.
     */
    protected val selectionSubject: BehaviorSubject<Pair<String, Boolean>> = BehaviorSubject.create()
    val selectionOutput: Observable<Pair<String, Boolean>> = selectionSubject

    protected val chipList = mutableListOf<Chip>()

    /**
     * Recomputed on every read by scanning chipList, so it counts only chips added through
     * addItem.
     */
    open val checkedCount: Int get() {
        return chipList.count { it.isChecked }
    }

    var theme: FilterTheme? = null

    open fun addItem(id: String, name: String): Chip {
        val chip = createChip()
        chip.text = name

        theme?.let {
            chip.setTextColor(it.getThumbColorStateList())
            chip.chipBackgroundColor = it.getCheckStateColorList()
            chip.chipStrokeColor = it.getTrackColorStateList()
        }

        CustomFont.getInstance(context).applyToView(chip)

        addView(chip)

        chipList.add(chip)

        // checkedChanges emits the chip's current state as soon as it is subscribed, so each added
        // chip at once pushes its id with that state into the subject.
        RxCompoundButton.checkedChanges(chip).map { Pair(id, it) }.subscribe(selectionSubject)

        return chip
    }

    protected open fun createChip(): Chip {
        return LayoutInflater.from(context).inflate(R.layout.filter_chip, this, false) as Chip
    }
}
