/*
 * Shows a section heading whose date text is formatted on a background coroutine and then set on
 * the main thread, with colors taken from the theme once applyTheme is called.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.setDrawableColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal open class SectionViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val theme: ScheduleTheme
) : ScheduleViewHolder<ScheduleSectionViewModel>(itemView) {
    protected open val sectionLayout: FrameLayout = itemView.findViewById(R.id.fl_section)
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_section_title)

    fun applyTheme() {
        with(sectionLayout) {
            with(background) {
                (this as? GradientDrawable)?.let {
                    it.colors = intArrayOf(
                        theme.sectionGradientStartColor,
                        theme.sectionGradientEndColor
                    )

                    it.setDrawableColor(theme.sectionDrawableColor)
                }
            }
        }

        titleView.setTextColor(theme.sectionTitleTextColor)
    }

    private var job: Job? = null
    override fun bind(item: ScheduleSectionViewModel) {
        // Clearing first keeps a recycled holder from showing the previous item's title while the
        // new one is formatted.
        titleView.text = null
        titleView.contentDescription = null
        // Cancelling the earlier job stops a slower, older format from overwriting the title of
        // the newly bound item.
        job?.cancel()
        job = backgroundScope.launch {
            val (title, titleDescription) = dateFormatter.formatTime(item.time)
            // Views are touched only on the main dispatcher; formatTime itself runs in
            // backgroundScope.
            withContext(Dispatchers.Main) {
                titleView.text = title
                titleView.contentDescription = titleDescription
            }
        }
    }
}
