/*
 * Builds message rows for the inbox list. Every row holder gets the same formatter and theme that
 * were passed to the adapter, and list updates are diffed by message id.
 */
package com.pritelor.push.messages.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.push.messages.view.model.MessageViewModel
import com.pritelor.push.messages.view.theme.RichPushMessageTheme
import com.selbero.azimov.R

open class InboxAdapter(protected open val sentTimeFormatter: SentTimeFormatter,
                        protected open val theme: RichPushMessageTheme): MviListAdapter<MessageViewModel>() {

    protected open class InboxDiffCallback(oldList: List<MessageViewModel>, newList: List<MessageViewModel>)
        : MviListAdapter.DiffCallback<MessageViewModel>(oldList, newList) {
        /**
         * Identity is the message id alone, so an item whose other fields changed still counts as
         * the same item.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old.id == new.id
        }

    }

    protected override fun createDiffCallback(
        oldList: List<MessageViewModel>,
        newList: List<MessageViewModel>
    ): DiffUtil.Callback {
        return InboxDiffCallback(oldList, newList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself, and parent is still
        // passed so the layout params apply.
        val view = inflater.inflate(R.layout.b2, parent, false)
        return  MessageViewHolder(view, sentTimeFormatter, theme)
    }
}
