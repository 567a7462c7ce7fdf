/*
 * Holds the stop-emergency-tracking row. A tap anywhere on the item view reports its adapter
 * position, and TipListViewFragment then stops SDK tracking and removes this row.
 */
package com.pritelor.evblivesafe.view.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pritelor.evblivesafe.R
import com.pritelor.evblivesafe.TipTheme
import com.pritelor.evblivesafe.view.ItemClickListener
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class StopEmergencyTrackingSectionViewHolder(view: View, private val tipTheme: TipTheme, private val itemClickListener: ItemClickListener?): RecyclerView.ViewHolder(view), View.OnClickListener{

    private val text: AzimovTextView = view.findViewById(R.id.stop_emergency_tracking_text)
    private val icon: AzimovImageView = view.findViewById(R.id.stop_emergency_tracking_icon)

    init {
        view.setOnClickListener(this)
    }

    /**
     * Same styling as the other action rows: the button text size is always applied, while text
     * color and icon tint are applied only when the theme sets them.
     */
    fun bind(text: String){
        this.text.setText(text)
        this.text.setTextSize(tipTheme.buttonTextSize)

        tipTheme.buttonTextColor?.let { this.text.setTextColor(it) }
        tipTheme.iconColor?.let { icon.setColorFilter(it) }
    }

    override fun onClick(v: View) {
        itemClickListener?.onItemClick(v, adapterPosition)
    }
}
