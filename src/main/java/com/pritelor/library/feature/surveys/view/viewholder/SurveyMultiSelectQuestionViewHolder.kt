/*
 * Shows a multi-select question as one checkbox per option inside the options group and turns
 * checkbox toggles into updated answers. bind stores the item's answer, rebuilds the checkboxes
 * with their checked state taken from that answer, and returns an Observable of answer copies.
 * Each toggle is applied to whatever the answer field holds when the event arrives. setAnswer lets
 * the caller swap in a newer answer, so later toggles build on it instead of the one from bind.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.MultiSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.jakewharton.rxrelay2.PublishRelay
import com.selbero.azimov.view.AzimovCheckBox
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Question type: Multi Select
 */
class SurveyMultiSelectQuestionViewHolder(
    itemView: View
) : SurveyQuestionViewHolder<SurveyMultiSelectQuestionViewModel>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.survey_question_options)

    private lateinit var answer: MultiSelectQuestionAnswerViewModel

    private val optionPadding: Int = itemView.context.resources
        .getDimension(R.dimen.survey_option_padding)
        .toInt()

    override fun bind(item: SurveyMultiSelectQuestionViewModel)
            : Observable<AnswerViewModel<*>> {
        answer = item.answer
        titleView.text = item.title

        // Clearing the group first stops a recycled holder from keeping options from an earlier
        // item.
        optionsGroup.removeAllViews()
        val relay = PublishRelay.create<Any>()
        val buttons = mutableListOf<CompoundButton>()

        item.options.forEach {
            val option = AzimovCheckBox(optionsGroup.context)
            option.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            option.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            option.setPadding(0, optionPadding, 0, optionPadding)
            option.setTextAppearance(R.style.survey_option_text_appearance)
            option.text = it.text
            // The tag carries the option model that the checked-change listener reads to get the
            // option id.
            option.tag = it
            // Checked states are set before any listener is attached, so these initial values are
            // not emitted as answers.
            option.isChecked = answer.value?.contains(it.id) ?: false

            buttons.add(option)

            optionsGroup.addView(option)
        }

        return SurveyMultiSelectCheckedChangeObservable(buttons)
            .subscribeOn(AndroidSchedulers.mainThread())
            .map {
                val optionId = it.first
                val checked = it.second

                // The answer's value is copied, never changed in place. For example, with a value
                // of ["a"], the event ("b", true) yields ["a","b"], while ("a", true) leaves ["a"]
                // as it is.
                val values = answer.value?.toMutableList() ?: mutableListOf()

                if (!values.contains(optionId) && checked) {
                    values.add(optionId)
                } else if (values.contains(optionId) && !checked) {
                    values.remove(optionId)
                }

                // Without a call to setAnswer, the field still holds the answer from bind. Each
                // event is then applied to that original value, not to the previous result.
                answer.copy(value = values)
            }
    }

  fun setAnswer(item: SurveyMultiSelectQuestionViewModel) {
      this.answer = item.answer
    }
}
