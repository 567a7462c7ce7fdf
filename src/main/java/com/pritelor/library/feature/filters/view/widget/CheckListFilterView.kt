/*
 * Builds a filter list from FilterTreeItem data: leaf items become checkable toggle rows and items
 * with children become expandable chip groups, and each checkable is registered in checkMap by id.
 * bind must run before anything else, because it validates the input, rebuilds the views and sets
 * up selectionOutput and stateOutput. Row clicks and chip changes call emitSelection, which pushes
 * the checked ids through selectionChangedSubject. Expansion changes go through stateSubject and
 * are folded into a running id-to-expanded map. render applies an outside list of ids to the
 * checkables and then emits again.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.util.CustomFont
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject

/**
 * Uses a toggle row to display categories with no sub-categories
 * and an expandable chip group to display categories with sub-categories
 */
open class CheckListFilterView : LinearLayout, FilterView {
    protected open lateinit var filterLayout : LinearLayout
    protected open lateinit var theme: FilterTheme
    protected open lateinit var semantics: FilterSemantics

    /**
     * Holds one entry per leaf id and is read by both emitSelection and render; if an id appears
     * twice, only the last view registered is kept.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()
    protected open val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Chip groups are built with this themed context rather than the plain view context.
     */
    protected val materialContext: Context = ContextThemeWrapper(context, R.style.FilterMaterialTheme)
    protected open val selectionChangedSubject: BehaviorSubject<List<String>> = BehaviorSubject.create()
    override lateinit var selectionOutput: Observable<Any>
    protected open val stateSubject: BehaviorSubject<Pair<String, Boolean>> = BehaviorSubject.create()
    override var stateOutput: Observable<Any>? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The view with the filter view's data
     */
    override val view: View get() {
        return this
    }

    /**
     * Builds the views for the given source data and state
     */
    override fun bind(title: String, semantics: FilterSemantics, theme: FilterTheme, sourceData: Any, state: Any?) {
        // Clears the chip group subscriptions from an earlier bind first, so old groups stop
        // emitting even if the input below is rejected.
        disposables.clear()
        // Invalid input returns silently and leaves the previous views in place; state must be
        // null or a map from String to Boolean.
        if(sourceData !is List<*> || !sourceData.all { it is FilterTreeItem }) return
        if(state != null && (state !is Map<*,*>
                || !(state.keys.all { it is String }) || !(state.values.all { it is Boolean }))) return
        this.theme = theme
        this.semantics = semantics
        removeAllViews()
        checkMap.clear()
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_check_list_filter, this, true)
        filterLayout = this.findViewById(R.id.ll_check_list)
        val filterTextView = findViewById<TextView>(R.id.tv_filter_title)
        filterTextView?.let {
            it.text = title
            it.setTextColor(theme.getHintColor())
        }
        val list = sourceData.map { it as FilterTreeItem }
        // don't bind all data to list view if empty list
        if(list.isEmpty()) {
            // On an empty list, selectionOutput completes at once and the view is hidden;
            // stateOutput keeps its earlier value.
            selectionOutput = Observable.empty()
            this.visibility = View.GONE
            return
        }
        this.visibility = View.VISIBLE
        selectionOutput = selectionChangedSubject.cast(Any::class.java)
        val stateMap = (state as? Map<String, Boolean> ?: emptyMap())
        // The seed is emitted first, and a later pair for the same id replaces the earlier one:
        // from {a=true}, the update (b, false) emits {a=true, b=false}.
        stateOutput = stateSubject.scan(stateMap, { previousState, stateUpdate ->
            previousState + mapOf(stateUpdate)
        }).cast(Any::class.java)
        list.forEach {
            val newView =
                if(it.children.isEmpty()) {
                    createToggleRow(it, inflater)
                }
                else {
                    // Restores the saved expansion for this group and defaults to closed.
                    createChipGroup(it, stateMap[it.id] ?: false)
                }
            filterLayout.addView(newView)
        }
    }

    /**
     * Renders a state for the view
     */
    override fun render(newValue: Any?) {
        // Anything other than a list of strings is ignored.
        if(newValue !is List<*> || !newValue.all { it is String }) {
            return
        }
        checkMap.entries.forEach {
            val newChecked = newValue.contains(it.key)
            // Only views whose state differs are touched, and ids that are not in checkMap are
            // skipped; the selection is still emitted afterwards even when nothing changed.
            if(newChecked != it.value.isChecked) {
                it.value.isChecked = newChecked
            }
        }
        emitSelection()
    }

    /**
     * Create a chip group from the children of the tree item
     */
    protected open fun createChipGroup(treeItem: FilterTreeItem, isExpanded: Boolean): View {
        val chipGroup = FilterChipGroup(materialContext)
        chipGroup.theme = theme
        treeItem.children.forEach { child ->
            checkMap[child.id] = chipGroup.addItem(child.id, child.name)
        }
        val chipGroupView = ExpandableView(this.context, semantics = semantics)
        chipGroupView.addContent(chipGroup)
        chipGroupView.expanderClosedColor = theme.getLightGrayColor()
        chipGroupView.expanderOpenColor = theme.getOutlineColor()
        chipGroupView.countTextColor = theme.getCheckedTextColor()
        chipGroupView.titleText.text = treeItem.name
        chipGroupView.expanded = isExpanded
        // Reports (group id, expanded) so that the scan in bind can merge it into the state map.
        chipGroupView.onExpansionListener = { expanded ->
            stateSubject.onNext(treeItem.id to expanded)
        }
        // Any chip change recomputes the whole selection across all groups and rows, then sets
        // this group's badge to its own checked count.
        disposables += chipGroup.selectionOutput.subscribe {
            emitSelection()
            chipGroupView.count = chipGroup.checkedCount
        }
        return chipGroupView
    }

    /**
     * Create a simple toggle row for a leaf item in the tree
     */
    protected open fun createToggleRow(treeItem: FilterTreeItem, inflater: LayoutInflater): View {
        // filterLayout is passed as the parent without attaching the row; bind adds the row
        // itself.
        val checkedView = inflater.inflate(R.layout.item_check_list_toggle_row, filterLayout, false)
        checkedView?.let {
            val radioButton = it.findViewById<CheckedTextView>(R.id.ctv_toggle_row)
            val ctx = radioButton.context
            radioButton.setCheckMarkDrawable(theme.getCheckIconDrawable(ctx))
            radioButton.text = treeItem.name
            CustomFont.getInstance(radioButton.context).applyToView(radioButton)
            // The row is toggled before the selection is emitted, so the emitted list already
            // includes the new state.
            it.clicks().subscribe {
                radioButton.toggle()
                emitSelection()
            }
            checkMap[treeItem.id] = radioButton
        }
        return checkedView
    }

    /**
     * Called when the selected items have changed and triggers a new emission to anyone
     * observing this filter's selection
     */
    protected open fun emitSelection() {
        // For a=checked, b=unchecked, c=checked this gives [a, c], in the order the ids were
        // registered, copied into a new list.
        val selected = checkMap.filterValues { it.isChecked }.keys
        selectionChangedSubject.onNext(ArrayList(selected))
    }
}
