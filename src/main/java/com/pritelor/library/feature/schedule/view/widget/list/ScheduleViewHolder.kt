package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import com.pritelor.mvi.view.MviListViewHolder

/**
 * Base schedule view holder whose payload binding falls back to a full bind
 */
abstract class ScheduleViewHolder<VM>(
    itemView: View
): MviListViewHolder<VM>(itemView) {
    /**
     * The default ignores payloads and rebinds the whole item; override it for partial updates.
     */
    open fun bindWithPayloads(item: VM, payloads: List<Any>) {
        bind(item)
    }
}
