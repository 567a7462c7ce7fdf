/*
 * Holds one tip-type row. bind sets the name with button styling and loads the icon from a URL. A
 * tap on the item view reports its adapter position, which TipListViewFragment uses to start tip
 * reporting for that tip type.
 */
package com.pritelor.evblivesafe.view.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pritelor.evblivesafe.R
import com.pritelor.evblivesafe.TipTheme
import com.pritelor.evblivesafe.view.ItemClickListener
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class TipTypeViewHolder(view: View, private val tipTheme: TipTheme, private val itemClickListener: ItemClickListener?): RecyclerView.ViewHolder(view),
    View.OnClickListener {

    private val icon: AzimovImageView = view.findViewById(R.id.tip_type_icon)
    private val nameText: AzimovTextView = view.findViewById(R.id.tip_type_name)

    init {
        view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        itemClickListener?.onItemClick(v, adapterPosition)
    }

    fun bind(name: String, iconUrl: String) {
        this.nameText.setText(name)
        this.nameText.setTextSize(tipTheme.buttonTextSize)

        tipTheme.buttonTextColor?.let { nameText.setTextColor(it) }
        tipTheme.iconColor?.let { icon.setColorFilter(it) }

        // The themed default_tip_icon drawable is set as the placeholder before start() begins
        // loading the URL into the icon.
        val populateImageView = ImageUtil.PopulateImageView.ofUrl(icon, iconUrl)
        populateImageView.setPlaceholder(Theme.getDrawable("default_tip_icon", true))
        populateImageView.start()
    }
}
