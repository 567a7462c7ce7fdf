/*
 * Supplies suggestion chips to a RecyclerView. It keeps a read-only list of ChatMessage and
 * inflates item_suggestion_chip views, all styled by one shared SuggestionChipMessageTheme. On
 * each bind it gives the holder the current suggestion listener. Every change replaces the list
 * and calls notifyDataSetChanged, so all chips are rebound.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme

internal class SuggestionChipAdapter(
        private val messageTheme: SuggestionChipMessageTheme
) : RecyclerView.Adapter<SuggestionChipViewHolder>() {

    private var items: List<ChatMessage> = emptyList()

    private var suggestionListener: ChatMessageAdapter.OnSuggestionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionChipViewHolder {
        val context = parent.context
        return SuggestionChipViewHolder(
                theme = messageTheme,
                itemView = LayoutInflater.from(context).inflate(R.layout.item_suggestion_chip, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SuggestionChipViewHolder, position: Int) {
        val item: ChatMessage = items[position]
        holder.bind(item)
        // Because the listener is passed only at bind time, changing it with setSuggestionListener
        // reaches holders that are already shown only when they are next bound, for example after
        // setItems or addMessage.
        holder.setSuggestionListener(suggestionListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setSuggestionListener(suggestionListener: ChatMessageAdapter.OnSuggestionListener?) {
        this.suggestionListener = suggestionListener
    }

    fun setItems(items: List<ChatMessage>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun clearMessages() {
        setItems(emptyList())
    }

    fun addMessage(message: ChatMessage) {
        // Builds a new list rather than changing the current one, because items may be the
        // caller's own list, stored as is by setItems.
        items = items.toMutableList().apply {
            add(message)
        }
        // A full rebind on each append, so adding the nth chip rebinds all n.
        notifyDataSetChanged()
    }
}
