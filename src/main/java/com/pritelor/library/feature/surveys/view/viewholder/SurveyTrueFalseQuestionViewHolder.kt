/*
 * Renders a true/false survey question as a radio group of the item's options and emits updated
 * answers when the selection changes. bind rebuilds the buttons, each tagged with its option
 * model, and checks the one whose id equals the stored answer value. It then maps later check
 * changes back to an option id copied into the answer. updateAnswer swaps the stored answer that
 * the selection stream copies from, so it can run between emissions without a rebind.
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
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TrueFalseQuestionAnswerViewModel
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveyTrueFalseQuestionViewHolder(
    itemView: View
) : SurveyQuestionViewHolder<SurveyTrueFalseQuestionViewModel>(itemView) {

    private lateinit var answer: TrueFalseQuestionAnswerViewModel

    private val title: TextView = itemView.findViewById(R.id.l)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.d)
    private val optionPadding: Int

    init {
        optionPadding = itemView.context.resources.getDimension(R.dimen.a).toInt()
    }

    override fun bind(item: SurveyTrueFalseQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer

        title.text = item.title

        // Removing old buttons keeps a recycled holder from mixing options of different questions.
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

            // The tag lets the selection stream turn a checked view id back into its option model.
            radioButton.tag = option

            // Example: with a stored value equal to the second option's id, the second button is
            // checked after the loop; if no id matches, the group stays empty.
            if (option.id == answer.value) {
                currentOption = radioButton
            }

            optionsGroup.addView(radioButton)
        }

        // Resets the checked id the group may still hold from buttons removed above, before
        // restoring the stored choice.
        optionsGroup.clearCheck()

        currentOption?.isChecked = true

        // The initial state emitted on subscribe is skipped so restoring the stored answer does
        // not emit it again. A cleared group reports -1, which finds no view, so the empty branch
        // emits nothing.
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

    fun updateAnswer(item: SurveyTrueFalseQuestionViewModel) {
        answer = item.answer
    }
}
