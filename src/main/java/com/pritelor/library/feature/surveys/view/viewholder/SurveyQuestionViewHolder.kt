package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyQuestionItemViewModel
import io.reactivex.Observable

/**
 * Base [RecyclerView.ViewHolder] for survey questions
 */
abstract class SurveyQuestionViewHolder<T : SurveyQuestionItemViewModel<*, *>>(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Bind a [SurveyQuestionItemViewModel] to the [SurveyQuestionViewHolder]
     *
     * @param item [SurveyQuestionItemViewModel]
     * @return [Observable]
     */
    abstract fun bind(item: T) : Observable<AnswerViewModel<*>>
}
