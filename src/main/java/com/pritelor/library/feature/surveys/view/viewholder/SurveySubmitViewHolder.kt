/*
 * Shows a survey's submit button with the bound label, and streams the bound submit model on each
 * click.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveySubmitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var item : SurveySubmitViewModel

    private val button = itemView.findViewById<Button>(R.id.a)

    fun bindClicks(viewModel: SurveySubmitViewModel) : Observable<SurveySubmitViewModel> {
        item = viewModel
        button.text = viewModel.buttonText

        // The model is read from the field at click time, so after a rebind later clicks emit the
        // newer model.
        return button.clicks().map { item }
            .subscribeOn(AndroidSchedulers.mainThread())
    }
}
