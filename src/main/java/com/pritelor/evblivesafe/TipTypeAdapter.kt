/*
 * Feeds a RecyclerView from a list of TipTypeRow entries. Each row subtype maps to a numeric view
 * type, each view type to a layout and view holder, and each holder is bound with text. Headers
 * and tip types supply their own data, while the fixed sections bind text from the config. One
 * theme built at construction and the current click listener go to every new holder. Stop-tracking
 * rows can be inserted or removed at runtime.
 */
package com.pritelor.evblivesafe

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.evblivesafe.view.ItemClickListener
import com.pritelor.evblivesafe.view.viewholder.EmergencyCallSectionViewHolder
import com.pritelor.evblivesafe.view.viewholder.EmergencyMessageSectionViewHolder
import com.pritelor.evblivesafe.view.viewholder.PreviouslySubmittedTipsViewHolder
import com.pritelor.evblivesafe.view.viewholder.StopEmergencyTrackingSectionViewHolder
import com.pritelor.evblivesafe.view.viewholder.TipTypeHeaderViewHolder
import com.pritelor.evblivesafe.view.viewholder.TipTypeViewHolder
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme

/**
 * The row list is held by reference, so the add and remove methods below also change the caller's
 * list.
 */
class TipTypeAdapter(private val tipTypeRows: MutableList<TipTypeRow>, private val config: ZensaRixConfig) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set in init before any holder can be created, so onCreateViewHolder always finds it
     * initialized.
     */
    private lateinit var tipTheme: TipTheme
    /**
     * Each holder captures this value when it is created, so holders made before
     * setItemClickListener keep the earlier value.
     */
    private var clickListener: ItemClickListener? = null

    init {
        createTheme()
    }

    /**
     * Resolves two sizes and three colors and packs them into one TipTheme shared by every holder.
     */
    private fun createTheme() {
        val headerTextSize = Theme.getDimensionFallback("zensarix_header_font_size", R.dimen.zensarix_header_font_size)
        val headerTextColor = Theme.GetColor.create(Controller.appContext).setResource(R.color.zensarix_header_font_color).resolve()
        val buttonTextColor = Theme.GetColor.create(Controller.appContext).setResource(R.color.zensarix_button_font_color).resolve()
        val buttonTextSize = Theme.getDimensionFallback("zensarix_button_font_size", R.dimen.zensarix_button_font_size)
        val iconColor = Theme.GetColor.create(Controller.appContext).setResource(R.color.zensarix_icon_color).resolve()

        tipTheme = TipTheme(headerTextSize, headerTextColor, buttonTextColor, buttonTextSize, iconColor)
    }

    fun addStopTrackingItem() {
        // At most one stop-tracking row is kept, placed right after the first emergency message
        // row, and nothing is added if there is no such row. Example: for [Header, EmergencyCall,
        // EmergencyMessage, TipType] the index is 2, so the new row lands at 3, before TipType.
        if (!tipTypeRows.any { it is TipTypeRow.StopTrackingItem }) {
            val emergencyMessageIndex = tipTypeRows.indexOfFirst { it is TipTypeRow.EmergencyMessageItem }
            if (emergencyMessageIndex != -1) {
                tipTypeRows.add(emergencyMessageIndex + 1, TipTypeRow.StopTrackingItem())
                notifyDataSetChanged()
            }
        }
    }

    fun getRow(position: Int): TipTypeRow {
        return tipTypeRows[position]
    }

    fun removeStopTrackingItem() {
        // Removes only the first stop-tracking row; if there is none, the list and the view stay
        // unchanged.
        val index = tipTypeRows.indexOfFirst { it is TipTypeRow.StopTrackingItem }
        if (index != -1) {
            tipTypeRows.removeAt(index)
            notifyDataSetChanged()
        }
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        clickListener = listener
    }

    override fun getItemCount(): Int {
        return tipTypeRows.size
    }

    /**
     * These numbers must match the cases in onBindViewHolder and onCreateViewHolder. The when is
     * exhaustive over the sealed row types, so adding a subtype forces a new case here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getRow(position)) {
            is TipTypeRow.HeaderItem -> 5
            is TipTypeRow.TipTypeItem -> 1
            is TipTypeRow.PreviouslySubmittedTipsItem -> 0
            is TipTypeRow.EmergencyCallItem -> 2
            is TipTypeRow.EmergencyMessageItem -> 3
            is TipTypeRow.StopTrackingItem -> 4
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having derived the type from this same row, so the row
        // and holder classes match.
        when(holder.itemViewType){
            1 -> {
                val item = tipTypeRows[position] as TipTypeRow.TipTypeItem
                (holder as TipTypeViewHolder).bind(item.tipType.name, item.tipType.icon)
            }
            0 -> {
                (holder as PreviouslySubmittedTipsViewHolder).bind(config.previousMessage)
            }
            2 -> {
                (holder as EmergencyCallSectionViewHolder).bind(config.emergencyStartCallButton)
            }
            3 -> {
                (holder as EmergencyMessageSectionViewHolder).bind(config.emergencyMessageButton)
            }
            4 -> {
                (holder as StopEmergencyTrackingSectionViewHolder).bind(config.emergencyStopTracking)
            }
            5 -> {
                (holder as TipTypeHeaderViewHolder).bind((tipTypeRows[position] as TipTypeRow.HeaderItem).title)
            }
        }
    }

    /**
     * Every holder gets the shared tipTheme, and only the header holder is built without the click
     * listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.zensarix_previously_submitted_tips, parent, false)
                return PreviouslySubmittedTipsViewHolder(view, tipTheme,  clickListener)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.zensarix_tip_type, parent, false)
                return TipTypeViewHolder(view, tipTheme, clickListener)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.zensarix_emergency_call_section, parent, false)
                return EmergencyCallSectionViewHolder(view, tipTheme, clickListener)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.zensarix_emergency_message_section, parent, false)
                return EmergencyMessageSectionViewHolder(view, tipTheme, clickListener)
            }
            5 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.zensarix_tip_type_header, parent, false)
                return TipTypeHeaderViewHolder(view, tipTheme)
            }
            else -> {
                // Type 4
                val view = LayoutInflater.from(parent.context).inflate(R.layout.zensarix_stop_emergency_tracking_section, parent, false)
                // Reached for type 4 and also for any unmatched number, so an unknown type gets a
                // stop-tracking holder.
                return StopEmergencyTrackingSectionViewHolder(view, tipTheme, clickListener)
            }
        }
    }

}
