/*
 * Displays a non-clickable section header. Its text size, and its color when the theme defines
 * one, come from the header settings of TipTheme rather than the button settings.
 */
package com.pritelor.evblivesafe.view.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pritelor.evblivesafe.R
import com.pritelor.evblivesafe.TipTheme
import com.selbero.azimov.view.AzimovTextView

class TipTypeHeaderViewHolder(view: View, private val tipTheme: TipTheme): RecyclerView.ViewHolder(view) {

    private val headerText: AzimovTextView = view.findViewById(R.id.header_text)

    fun bind(text: String) {
        this.headerText.setText(text)
        this.headerText.setTextSize(tipTheme.headerTextSize)

        tipTheme.headerTextColor?.let { this.headerText.setTextColor(it) }
    }
}
