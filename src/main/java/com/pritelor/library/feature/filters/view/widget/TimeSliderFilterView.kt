/*
 * Shows a two-thumb slider over a range of minutes after midnight and reports the chosen time
 * window. bind must run first: it needs an IntRange as sourceData, inflates the layout, applies
 * the theme and installs the thumb listener. render later moves the thumbs to a stored range. Each
 * thumb move relabels the value text through formatRange, which converts minutes into local clock
 * times. It also emits the window on selectionSubject, and a thumb resting at either end widens
 * that side to 0 or 1440.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.apptik.widget.MultiSlider
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min

open class TimeSliderFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    FilterView {

    protected open lateinit var slider: MultiSlider
    protected open lateinit var valueText: TextView
    protected lateinit var semantics: FilterSemantics

    /**
     * Set only by bind, and render and formatRange read these lateinit fields, so calling render
     * before a successful bind throws.
     */
    protected open lateinit var sliderRange: IntRange

    override val view: View get() = this

    protected open val selectionSubject: BehaviorSubject<Any> = BehaviorSubject.create()
    override val selectionOutput: Observable<Any> get() = selectionSubject

    /**
     * Midnight of the day this view was created, taken in the system zone; formatTime adds minutes
     * to it.
     */
    protected open val today: ZonedDateTime = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)

    override fun bind(
        title: String, semantics: FilterSemantics, theme: FilterTheme, sourceData: Any, state: Any?
    ) {
        // Any other source type returns before anything is inflated or assigned.
        if (sourceData !is IntRange) {
            return
        }

        sliderRange = sourceData

        this.semantics = semantics

        // attachToRoot is true, so the layout's children are added directly under this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.time_slider_filter, this, true)

        slider = findViewById(R.id.ms_filter)
        valueText = findViewById(R.id.tv_filter_value)

        findViewById<TextView>(R.id.tv_filter_title)?.let {
            it.text = title
            it.setTextColor(theme.getHintColor())
        }

        slider = findViewById(R.id.ms_filter)
        slider.setMax(sliderRange.last)
        slider.setMin(sliderRange.first)

        visibility = View.VISIBLE

        slider.setOnThumbValueChangeListener { multiSlider, thumb, thumbIndex, value ->
            val newProgression = IntRange(multiSlider.getThumb(0).value, multiSlider.getThumb(1).value)
            valueText.text = formatRange(newProgression.first, newProgression.last)
            // A thumb resting at either end of the slider selects to the edge of the day
            val processedLower = if (newProgression.first != sliderRange.first) newProgression.first else 0
            // With sliderRange 360..1320, thumbs at 360 and 900 emit 0..900, and thumbs at 420 and
            // 1320 emit 420..1440.
            val processedUpper = if (newProgression.last != sliderRange.last) newProgression.last else 60 * 24
            selectionSubject.onNext(IntRange(processedLower, processedUpper))
        }

        valueText.setTextColor(theme.getTintColor())

        val thumb = slider.getThumb(0)
        thumb.setThumb(theme.getStrokeStateDrawable(context))
        val thumbTouched = slider.getThumb(1)
        thumbTouched.setThumb(theme.getStrokeStateDrawable(context))

        slider.setTrackDrawable(theme.getGradientBackground(context))
        slider.getThumb(1).setRange(theme.getIconDrawable(context))
        slider.getThumb(0).setRange(theme.getGradientBackground(context))

        slider.background = null
    }

    override fun render(newValue: Any?) {
        if (newValue !is IntRange) {
            return
        }

        // Clamps into the slider's bounds; with sliderRange 360..1320, a widened 0..1440 from the
        // listener renders as 360..1320.
        val lowerProcessed = max(sliderRange.first, newValue.first)
        val upperProcessed = min(sliderRange.last, newValue.last)

        slider.getThumb(1).setValue(upperProcessed)
        slider.getThumb(0).setValue(lowerProcessed)

        valueText.text = formatRange(lowerProcessed, upperProcessed)
    }

    protected open fun formatRange(start: Int, end: Int): Spanned {
        val startProcessed = formatTime(start)
        val endProcessed = formatTime(end)
        // The subtitle is used as a format string with two placeholders, start time first, then
        // end time.
        val fullTimeText = String.format(semantics.getTemporalFilterSubtitle(), startProcessed, endProcessed)
        val textSpan = SpannableString(fullTimeText)
        val colorFrom = ContextCompat.getColor(context, R.color.filter_time_separator)
        val colorSpan = ForegroundColorSpan(colorFrom)
        // The span runs from the end of the start time for the length of the template with both
        // times blanked. With "%s – %s" and a start of "09:00", it covers 5..8, the " – ".
        textSpan.setSpan(
                colorSpan,
                startProcessed.length,
                startProcessed.length + String.format(semantics.getTemporalFilterSubtitle(), "", "").length,
                0
        )
        return textSpan
    }

    protected open fun formatTime(totalMins: Int): String {
        // Adding the minutes to the local date-time before attaching the zone means 1440 yields
        // midnight of the next day, the same clock time as 0.
        val atStart = today.toLocalDateTime().plusMinutes(totalMins.toLong()).atZone(today.zone)
        // Follows the device's 12- or 24-hour setting by reusing that format's pattern with
        // java.time.
        val fmt = DateFormat.getTimeFormat(context) as SimpleDateFormat
        return atStart.format(DateTimeFormatter.ofPattern(fmt.toPattern()))
    }
}
