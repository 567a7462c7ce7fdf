/*
 * Renders a single-choice survey question as a radio group built from the item's options, and
 * turns the user's picks into updated answer models. bind resets the group, adds one button per
 * option tagged with its option model, and checks the button whose id matches the stored answer.
 * It then returns a stream of answer copies that carry the newly picked option id. The answer
 * field is shared by bind, that stream and updateAnswer, so each emitted answer is a copy of
 * whichever answer was stored last.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveySingleSelectQuestionViewHolder(
    itemView: View
) : SurveyQuestionViewHolder<SurveySingleSelectQuestionViewModel>(itemView) {

    private lateinit var answer: SingleSelectQuestionAnswerViewModel

    private val title: TextView = itemView.findViewById(R.id.l)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.d)
    private val optionPadding: Int

    init {
        optionPadding = itemView.context.resources.getDimension(R.dimen.a).toInt()
    }

    override fun bind(item: SurveySingleSelectQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer

        title.text = item.title

        // Buttons from an earlier bind are dropped, so a recycled holder never shows the previous
        // question's options.
        optionsGroup.removeAllViews()

        var currentOption: RadioButton? = null

        for (option in item.options) {
            val radioButton = AzimovRadioButton(optionsGroup.context)
            radioButton.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            radioButton.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            radioButton.setPadding(0, optionPadding, 0, optionPadding)
            radioButton.setTextAppearance(R.style.a)
            radioButton.text = option.text
            // The option model rides on the button's tag so the selection stream can recover which
            // option a checked id belongs to.
            radioButton.tag = option

            // Example: for option ids 1, 2 and 3 with a stored value of 2, the second button is
            // remembered for checking; with no match, no button is checked.
            if (option.id == answer.value) {
                currentOption = radioButton
            }

            optionsGroup.addView(radioButton)
        }

        // Clears any checked id the group kept from removed buttons before the matching button is
        // checked.
        optionsGroup.clearCheck()

        currentOption?.isChecked = true

        // skipInitialValue drops the state emitted on subscribe, so the preselected answer is not
        // echoed back. A cleared group reports -1, which finds no view and tagless views emit
        // nothing, so only real option picks produce answers.
        return optionsGroup.checkedChanges().skipInitialValue()
            .subscribeOn(AndroidSchedulers.mainThread())
            .flatMap { checkedId ->
                val selectedRadioButton = optionsGroup.findViewById<View>(checkedId)
                val newItem = selectedRadioButton?.tag

                if (newItem is SurveyItemOptionViewModel) {
                    Observable.just(answer.copy(
                        value = newItem.id
                    ))
                } else {
                    Observable.empty<AnswerViewModel<*>>()
                }
        }
    }

    fun updateAnswer(item: SurveySingleSelectQuestionViewModel) {
        answer = item.answer
    }
}
