/*
 * Marks agenda items whose actions are all inactive. The action predicates are indexed by action
 * type once, at construction. For each emitted list, ActionFilterable items with no active action
 * are wrapped in FilteredScheduleItemDelegate, and all other items pass through unchanged. The
 * list keeps its length and order.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.filters.domain.ActionFilterable
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class MyAgendaScheduleListFilter(actionSet: Set<ActionActivePredicate>) : ScheduleListFilter {

    private val actionPredicates: Map<ActionType, ActionActivePredicate>

    init {
        // If two predicates report the same actionType, associateBy keeps the last one in the
        // set's iteration order.
        actionPredicates = actionSet.associateBy { predicate -> predicate.actionType }
    }

    override fun applyFilter(upstream: Observable<List<ScheduleItem>>)
        : ObservableSource<List<ScheduleItem>> {
        return upstream
            .map { scheduleItems ->
                return@map scheduleItems.map { item ->
                    if (item is ActionFilterable && !matchesActivePredicate(item)) {
                        FilteredScheduleItemDelegate(item)
                    } else {
                        item
                    }
                }
            }
    }

    // True when at least one of the item's actions is reported active by the predicate for its type
    protected open fun matchesActivePredicate(scheduleItem: ActionFilterable) : Boolean {
        // A null action map counts as not matching, so such items are wrapped as filtered. For
        // actions {A: a, B: b} with a predicate registered only for B, the result equals that
        // predicate applied to b.
        return scheduleItem.getActionsByType()?.entries
            ?.any { entry ->
                val actionType = entry.key
                val eventBaseAction = entry.value
                val matchingPredicate = actionPredicates[actionType]
                // An action type with no registered predicate, or a null predicate, counts as
                // inactive.
                matchingPredicate?.predicate?.invoke(eventBaseAction) ?: false
            } ?: false
    }

}
