package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject

/**
 * Default view logic for a filter that renders selected labels in a group of chips.
 */
@Suppress("LeakingThis")
open class ChipFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterView {
    /**
     * Filter configuration
     */
    protected open lateinit var theme: FilterTheme
    /**
     * Filter localizations
     */
    protected open lateinit var semantics: FilterSemantics

    /**
     * Output stream of filter selection
     */
    override lateinit var selectionOutput: Observable<Any>

    /**
     * Output stream of filter collapsed state
     */
    override var stateOutput: Observable<Any>? = null

    /**
     * Event that is triggered when selection state changes.
     */
    protected open val selectionChangedSubject =
        BehaviorSubject.create<List<String>>()
    /**
     * Set of subscriptions
     */
    protected open val disposables = CompositeDisposable()
    /**
     * Mapping from UUID, the identifier of the menu item, to the Checkable view.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()
    /**
     * Look-and-feel configuration
     */
    protected val materialContext: Context =
        ContextThemeWrapper(context, R.style.b)
    /**
     * Event created from internal view callback that is triggered when expanded state changes.
     */
    protected open val stateSubject = BehaviorSubject.create<Boolean>()

    /**
     * @return as self as [View]
     */
    override val view: View get() = this

    /**
     * @param title the title of this filter
     * @param semantics filter localizations
     * @param theme filter configuration
     * @param sourceData list of filtering values for each entity
     * @param state boolean-typed flag, whether the view should be initially expanded
     */
    @Suppress("UNCHECKED_CAST")
    override fun bind(
        title: String,
        semantics: FilterSemantics,
        theme: FilterTheme,
        sourceData: Any,
        state: Any?
    ) {
        // Previous chip subscriptions are dropped first, so a rebind stops the old group from
        // emitting even when the new input is rejected below.
        disposables.clear()
        // Anything other than a list whose every element is a FilterTreeItem is ignored; an empty
        // list passes this check.
        if (
            sourceData !is List<*> ||
            !sourceData.all { it is FilterTreeItem }
        ) return
        // A null state is accepted and means collapsed; any other non-Boolean state rejects the
        // whole bind.
        if (state !== null && state !is Boolean) return

        this.theme = theme
        this.semantics = semantics
        removeAllViews()
        checkMap.clear()

        val rootView = LayoutInflater
            .from(context)
            .inflate(R.layout.c, this, false)

        sourceData as List<FilterTreeItem>

        // With no items the selection stream completes without emitting, stateOutput is left as it
        // was, and the header is never added.
        if (sourceData.isEmpty()) {
            selectionOutput = Observable.empty()
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // create a selection stream
        selectionOutput = selectionChangedSubject.cast(Any::class.java)
        stateOutput = stateSubject.cast(Any::class.java)
        // a missing state means the view starts collapsed
        val initiallyExpanded = state as? Boolean ?: false

        // create a FilterChipGroup which will host the chips
        val chipGroup = FilterChipGroup(materialContext)
        chipGroup.theme = this.theme
        // add chips
        for (item in sourceData) {
            // With duplicate ids the later chip replaces the earlier one here, so only the last
            // chip is synced by render and reported in the selection.
            checkMap[item.id] = chipGroup.addItem(
                id = item.id,
                name = item.name
            )
        }
        // set up the expandable header hosting the chips
        val header: ExpandableView = rootView.findViewById(R.id.r)
        header.semantics = semantics
        header.addContent(chipGroup)
        header.expanderClosedColor = theme.getLightGrayColor()
        header.expanderOpenColor = theme.getOutlineColor()
        header.countTextColor = theme.getCheckedTextColor()
        header.titleText.text = title
        // Set before the listener is attached, so the initial state is never pushed to
        // stateOutput.
        header.expanded = initiallyExpanded
        header.onExpansionListener = {
            // propagate state updates out
            stateSubject.onNext(it)
        }

        // add a final callback to update the chip count
        // and the cached selected state
        chipGroup.selectionOutput.subscribe {
            // propagate the selection stream because
            // it now has a new item
            notifySelectionChanged()
            // update header counters
            header.count = chipGroup.checkedCount
        }.let {
            // Kept so the next bind can clear it.
            disposables += it
        }

        addView(rootView)
    }

    /**
     * @param newValue desired state for this filter as a collection of identifiers that must be selected
     */
    @Suppress("UNCHECKED_CAST")
    override fun render(newValue: Any?) {
        // if the new values are strings
        if (newValue is List<*> && newValue.all { it is String }) {
            newValue as List<String>
            // update all chips with whether they should be checked
            for ((uuid, chip) in checkMap) {
                // Ids in newValue that match no chip are ignored.
                val check = uuid in newValue
                // Only chips whose state differs are written.
                if (check != chip.isChecked) chip.isChecked = check
            }
            // propagate the selection stream because
            // it has a new item
            notifySelectionChanged()
        }
    }

    /**
     * Notify output (selection) stream that a selection has changed, with the new selection.
     */
    protected open fun notifySelectionChanged() {
        // The map keeps insertion order, so ids come out in sourceData order, not the order they
        // were checked. BehaviorSubject replays this last list to late subscribers.
        checkMap
            .filter { it.value.isChecked }
            .map { it.key }
            .let { selectionChangedSubject.onNext(it) }

    }
}
