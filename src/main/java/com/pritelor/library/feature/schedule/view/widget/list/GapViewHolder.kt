/*
 * Renders a time gap in the schedule list and turns a tap on it into an analytics event plus
 * navigation to a session list filtered by the gap's start and stop. bind stores the model and
 * fills the time, duration, session count, tag and action text. The time range is formatted in a
 * background job that is cancelled on each rebind. The click listener set in init reads the stored
 * model and the cached duration text, so both reflect the last bind. applyTheme sets colours
 * separately; the factory calls it once, and bind does not.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.analytics.AgendaGapActionTrackEvent
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.ScheduleGapViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.selbero.azimov.Controller
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class GapViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase,
    protected open val semantics: ScheduleSemantics,
    protected open val theme: ScheduleTheme
) : ScheduleViewHolder<ScheduleGapViewModel>(itemView) {

    /**
     * Holds the current time-formatting job so the next bind can cancel it before starting a new
     * one.
     */
    protected open var job: Job? = null
    // stores model for click
    private var model: ScheduleGapViewModel? = null
    // formatted duration, sent with the click analytics event
    private var durationText: String? = ""

    protected open val gapLayout: ConstraintLayout = itemView.findViewById(R.id.cl_gap)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_gap_time)
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_gap_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_gap_subtitle)
    protected open val actionView: TextView = itemView.findViewById(R.id.tv_gap_action)

    init {
        // Analytics fire only when a model has been bound, while navigation opens on every click;
        // with no model, buildSessionsUri receives null.
        itemView.setOnClickListener {
            model?.let { model ->
                analyticsTrackUseCase.trackEvent(
                    AgendaGapActionTrackEvent(
                        model,
                        durationText
                    )
                )
            }
            ReplaceInfoUtil.openNav(Nav(buildSessionsUri(model)))
        }
    }

    // Link target for showing sessions based on the gap time
    private fun buildSessionsUri(model: ScheduleGapViewModel?): Uri {
        // Both ends use the ISO offset format, so the query values carry the zone offset, for
        // example +02:00, along with the local date-time.
        val start = model?.timeStart?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        val stop = model?.timeStop?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        return Uri
            .Builder()
            .path("/sessions")
            .appendQueryParameter("title", semantics.agendaGapFilteredListTitle)
            .appendQueryParameter("time_start", start)
            .appendQueryParameter("time_stop", stop)
            .build()
    }

    private fun formatSessionCount(count: Int): String {
        // Zero yields an empty string, which bindSessionCount turns into null to clear the
        // subtitle rather than show a zero count.
        if (count == 0) {
            return ""
        }

        return Controller.getContext()
            .resources
            .getQuantityString(R.plurals.schedule_gap_sessions, count, count)
    }

    private fun formatDuration(start: ZonedDateTime?, end: ZonedDateTime?): String {
        // ChronoUnit.between truncates, so a gap of 89 minutes 50 seconds gives hours 1 and
        // minutes 89.
        val hours = ChronoUnit.HOURS.between(start, end).toInt()
        val minutes = ChronoUnit.MINUTES.between(start, end).toInt()
        val resources = Controller.getContext().resources
        // hoursText is built before branching, even though the minutes-only branch never uses it.
        val hoursText: String = resources.getQuantityString(R.plurals.schedule_gap_hours, hours, hours)
        val minutesText: String

        // Worked cases: 45 min gives suffix 45 and the minutes-only text; 90 min gives hours 1 and
        // suffix 30, which selects the hours-and-minutes text; 60 or 120 min gives suffix 0 and
        // falls through to the hours-only text at the end.
        val suffix = minutes % 60
        if (minutes != 60 && suffix != 0) {
            // Less than hour duration X minutes
            if (minutes < 60) {
                minutesText = resources.getQuantityString(R.plurals.schedule_gap_minutes, minutes, minutes)
                return Controller.getContext()
                    .getString(R.string.schedule_gap_duration, minutesText)
            }

            // X hours and Y minutes
            if (minutes > 60) {
                minutesText = resources.getQuantityString(R.plurals.schedule_gap_minutes, suffix, suffix)
                return Controller.getContext()
                    .getString(R.string.schedule_gap_hours_minutes, hoursText, minutesText)
            }

            return ""
        }

        return Controller.getContext().getString(R.string.schedule_gap_duration, hoursText)
    }

    private fun bindGapTime(item: ScheduleGapViewModel) {
        // Reset Time
        timeView.text = null
        timeView.setContentDescription(null)

        // Cancelling the earlier job stops a late result for the previously bound item from
        // overwriting this one.
        job?.cancel()
        job = backgroundScope.launch {
            // The formatting runs in backgroundScope, and the view writes switch to
            // Dispatchers.Main because Android views may only be touched on the main thread.
            val result = dateFormatter.formatTimeRange(item.timeStart, item.timeStop, false)
            // first is the displayed time text, second the content description
            withContext(Dispatchers.Main) {
                timeView.text = result.first
                timeView.contentDescription = result.second
            }
        }
    }

    fun applyTheme() {
        // If the background is not a GradientDrawable, the safe cast leaves it untouched, but the
        // text colours below are still applied.
        val gradientDrawable = gapLayout.background as? GradientDrawable
        if (gradientDrawable != null) {
            gradientDrawable.setColor(theme.gapBackgroundColor)
            // The stroke width comes from a dimension resource rounded to whole pixels, and the
            // colour comes from the theme.
            gradientDrawable.setStroke(
                Controller.getContext().resources.getDimensionPixelOffset(R.dimen.schedule_gap_stroke_width),
                theme.gapBorderColor
            )
        }
        timeView.setTextColor(theme.gapTimeTextColor)
        titleView.setTextColor(theme.gapTitleTextColor)
        subtitleView.setTextColor(theme.gapSubtitleTextColor)
        actionView.setTextColor(theme.gapActionTextColor)
    }

    override fun bind(item: ScheduleGapViewModel) {
        // The model is stored first so that a click after this bind tracks this item.
        model = item
        bindGapTime(item)
        bindDuration(item)
        bindSessionCount(item)

        // A key that is not a String sets the tag to null.
        itemView.tag = (item.key as? String)
        actionView.text = semantics.agendaGapCellActionText
    }

    protected open fun bindSessionCount(item: ScheduleGapViewModel) {
        subtitleView.text = formatSessionCount(item.sessionCount).ifEmpty { null }
    }

    protected open fun bindDuration(item: ScheduleGapViewModel) {
        // An empty result becomes null, so both the title and the click analytics event receive
        // null rather than an empty string.
        durationText = formatDuration(item.timeStart, item.timeStop).ifEmpty { null }
        titleView.text = durationText
    }
}
