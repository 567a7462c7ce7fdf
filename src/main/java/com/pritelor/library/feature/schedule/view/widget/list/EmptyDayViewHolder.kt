/*
 * Shows an empty-day row. The title and subtitle views are found once when the holder is built,
 * and each bind copies the model's two strings into them.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel

open class EmptyDayViewHolder(itemView: View) : ScheduleViewHolder<ScheduleEmptyDayViewModel>(itemView) {

    protected open val titleView: TextView = itemView.findViewById(R.id.tv_empty_day_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_empty_day_subtitle)

    /**
     * Both texts are overwritten on every bind, so a recycled row never keeps the previous day's
     * text.
     */
    override fun bind(item: ScheduleEmptyDayViewModel) {
        titleView.text = item.title
        subtitleView.text = item.subtitle
    }
}
