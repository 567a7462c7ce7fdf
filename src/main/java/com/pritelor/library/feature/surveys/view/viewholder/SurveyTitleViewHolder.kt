/*
 * Displays a survey's heading by copying the bound model's title into the holder's single text
 * view.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel

class SurveyTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title : TextView = itemView.findViewById(R.id.m)

    fun bind(item: SurveyTitleViewModel) {
        title.text = item.title
    }
}
