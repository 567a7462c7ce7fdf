/*
 * Renders one meeting row in a schedule list and opens the meeting's details on tap. bind fills
 * the time, title, location and label, and stores the item's key id as the view tag. The click
 * listener reads that tag back as the original serial. bindWithPayloads refreshes only the parts
 * named in a change map. Time formatting runs on backgroundScope and is posted to the main thread,
 * so each rebind cancels any pending time job first.
 */
package com.pritelor.library.feature.meetings.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.library.feature.meetings.R
import com.pritelor.library.feature.meetings.semantics.MeetingsSemantics
import com.pritelor.library.feature.meetings.util.LegacyMeetingUtils
import com.pritelor.library.feature.meetings.view.model.ScheduleMeetingViewModel
import com.pritelor.library.feature.meetings.view.theme.MeetingTheme
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shows a [ScheduleMeetingViewModel] item in the list */
internal open class MeetingViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val semantics: MeetingsSemantics,
    protected open val theme: MeetingTheme
) : ScheduleViewHolder<ScheduleMeetingViewModel>(itemView) {

    /**
     * Holds the pending time-formatting job so the next bindTime can cancel it before it writes an
     * old item's time into a recycled view.
     */
    private var timeJob: Job? = null

    protected open val titleView: TextView = itemView.findViewById(R.id.tv_meeting_title)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_meeting_time)
    protected open val labelView: TextView = itemView.findViewById(R.id.tv_meeting_label)
    protected open val locationView: TextView = itemView.findViewById(R.id.tv_meeting_location)
    protected open val locationIconView: ImageView = itemView.findViewById(R.id.iv_location)

    init {
        itemView.setOnClickListener {
            // Taps do nothing until bind has set a String tag; a missing or non-String tag returns
            // early.
            LegacyMeetingUtils.openMeetingDetailsFromOriginalSerial(it.tag as? String ?: return@setOnClickListener)
        }
    }

    /**
     * The factory calls this once after construction; the accent colour comes from the theme and
     * is the same for every item.
     */
    fun applyTextColor() {
        labelView.setTextColor(theme.getAccentColor(itemView.context))
    }

    /** Fully binds a new [ScheduleMeetingViewModel] item to this holder */
    override fun bind(item: ScheduleMeetingViewModel) {
        bindTime(item)
        bindTitle(item)
        bindLocation(item)
        bindLabel()

        // The click listener ignores taps unless this value is a String, so the tag must be set on
        // every full bind.
        itemView.tag = item.key.id
    }

    /** Partially binds a new [ScheduleMeetingViewModel] item to this holder */
    override fun bindWithPayloads(
        item: ScheduleMeetingViewModel,
        payloads: List<Any>
    ) {
        // Only the first payload is inspected
        val data = payloads.getOrNull(0) ?: return
        // Keys are field names. For example, a map holding only "venue" rebinds just the location.
        // The label is never rebound here.
        val payloadMap = data as? Map<*, *> ?: return

        if (payloadMap.containsKey("title")) bindTitle(item)
        if (payloadMap.containsKey("timeStart") ||
            payloadMap.containsKey("timeStop")
        ) {
            bindTime(item)
        }
        if (payloadMap.containsKey("venue")) {
            bindLocation(item)
        }
    }

    /** Binds the label to [labelView] */
    protected open fun bindLabel() {
        labelView.text = semantics.topRightText
    }

    /** Binds the time to [timeView] */
    protected open fun bindTime(item: ScheduleMeetingViewModel) {
        // Cleared first so a recycled view doesn't show the previous item's time while formatting
        // is still running.
        timeView.text = null
        timeView.contentDescription = null
        timeJob?.cancel()

        timeJob = backgroundScope.launch {
            val formatted = dateFormatter.formatTimeRange(
                start = item.startTime,
                end = item.endTime,
                tba = false
            )

            withContext(Dispatchers.Main) {
                timeView.text = formatted.first
                timeView.contentDescription = formatted.second
            }
        }
    }

    /** Binds the title to [titleView] */
    protected open fun bindTitle(item: ScheduleMeetingViewModel) {
        titleView.text = item.title
    }

    /** Binds the location to [locationView] */
    protected open fun bindLocation(item: ScheduleMeetingViewModel) {
        // Both null and empty descriptions hide the text and its icon; any old text stays in
        // locationView while it is hidden.
        if (!item.description.isNullOrEmpty()) {
            locationView.text = item.description
            locationView.visibility = View.VISIBLE
            locationIconView.visibility = View.VISIBLE
        } else {
            locationView.visibility = View.GONE
            locationIconView.visibility = View.GONE
        }
    }
}
