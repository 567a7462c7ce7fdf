/*
 * Holds the row that leads to earlier tips. bind sets the label and theme styling. Only taps on
 * the previously_submitted_section container are reported with the adapter position, which
 * TipListViewFragment turns into opening the tip history screen.
 */
package com.pritelor.evblivesafe.view.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pritelor.evblivesafe.R
import com.pritelor.evblivesafe.TipTheme
import com.pritelor.evblivesafe.view.ItemClickListener
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class PreviouslySubmittedTipsViewHolder(view: View, private val tipTheme: TipTheme, private val itemClickListener: ItemClickListener?): RecyclerView.ViewHolder(view),
    View.OnClickListener {

    private val row: LinearLayout = view.findViewById(R.id.previously_submitted_section)
    private val icon: AzimovImageView = view.findViewById(R.id.previously_submitted_icon)
    private val text: AzimovTextView = view.findViewById(R.id.previously_submitted_tips_text)

    init {
        row.setOnClickListener(this)
    }

    /**
     * A null listener makes the tap a no-op.
     */
    override fun onClick(v: View) {
        itemClickListener?.onItemClick(v, adapterPosition)
    }

    fun bind(text: String) {
        this.text.setText(text)
        this.text.setTextSize(tipTheme.buttonTextSize)

        // Unset theme colors leave the layout's defaults in place.
        tipTheme.buttonTextColor?.let { this.text.setTextColor(it) }
        tipTheme.iconColor?.let { icon.setColorFilter(it) }
    }
}
