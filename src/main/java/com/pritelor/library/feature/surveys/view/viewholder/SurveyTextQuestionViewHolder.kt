/*
 * Binds a free-text survey question to an edit field and streams the typed text as copies of the
 * stored answer. bind fills the title and the field from the item, then returns a debounced
 * text-change stream. updateAnswer replaces the stored answer, so later copies keep its newest
 * other fields.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextQuestionAnswerViewModel
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SurveyTextQuestionViewHolder(itemView: View) : SurveyQuestionViewHolder<SurveyTextQuestionViewModel>(itemView) {

    private lateinit var answer : TextQuestionAnswerViewModel

    private val title: TextView = itemView.findViewById(R.id.l)
    private val editText: EditText = itemView.findViewById(R.id.b)

    override fun bind(item: SurveyTextQuestionViewModel) : Observable<AnswerViewModel<*>> {
        answer = item.answer

        title.text = item.title
        editText.setText(item.answer.value)
        editText.isSelected = false

        // The text set above is skipped as the initial value. debounce waits for 400 ms without
        // changes before emitting, so typing "abc" quickly yields one answer with value "abc"
        // rather than three.
        return editText.textChanges().skipInitialValue()
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .map { answer.copy(
                        value = it.toString()
                ) }
    }

    fun updateAnswer(item: SurveyTextQuestionViewModel) {
        answer = item.answer
    }
}
