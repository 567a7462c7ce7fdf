/*
 * Shows a rating question as a discrete seek bar with min and max labels and emits answer copies
 * carrying the chosen value. bind sets the range and the starting progress from the saved answer,
 * the default value or the minimum, in that order. It returns an Observable that first emits the
 * current progress and then emits changes after 400 ms without movement. The map reads the answer
 * field on each emission, so a later setAnswer changes which answer gets copied.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.RatingQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarObservable
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarWithTicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Question type: Rating
 */
class SurveyRatingQuestionViewHolder(
    itemView: View
) : SurveyQuestionViewHolder<SurveyRatingQuestionViewModel>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val seekBar: DiscreteSeekBarWithTicks = itemView.findViewById(R.id.sb_survey_slider)
    private val minLabel = itemView.findViewById<TextView>(R.id.survey_slider_min_label)
    private val maxLabel = itemView.findViewById<TextView>(R.id.survey_slider_max_label)

    private lateinit var answer: RatingQuestionAnswerViewModel

    override fun bind(item: SurveyRatingQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer

        titleView.text = item.title

        // The maximum is set before the minimum. The seek bar's handling of other orders is not
        // shown here.
        seekBar.setMax(item.max)
        seekBar.setMin(item.min)

        minLabel.text = item.minLabel
        maxLabel.text = item.maxLabel

        // For example, with no saved value and no default, the value is item.min.
        val value = answer.value ?: item.defaultValue ?: item.min
        // At either end of the range, the bar first moves one step inward, so the final
        // setProgress(value) is a real change of position.
        if (value == item.min) {
            seekBar.setProgress(value + 1)
        } else if (value == item.max) {
            seekBar.setProgress(value - 1)
        }
        seekBar.setProgress(value)

        return DiscreteSeekBarObservable(seekBar)
            .subscribeOn(AndroidSchedulers.mainThread())
            .debounce(400, TimeUnit.MILLISECONDS)
            .startWith(seekBar.progress)
            .map { answer.copy(value = it) }
    }

  fun setAnswer(item: SurveyRatingQuestionViewModel) {
      this.answer = item.answer
    }
}
