/*
 * Fills one inbox row from a message model: unread marker, title, description, a relative sent
 * time, and a click that opens the message by id. Views are looked up once per holder, and bind
 * sets every one of them because holders are reused for other items.
 */
package com.pritelor.push.messages.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.mvi.view.MviListViewHolder
import com.pritelor.push.messages.view.model.MessageViewModel
import com.pritelor.push.messages.view.theme.RichPushMessageTheme
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

open class MessageViewHolder(itemView: View,
                             protected open val sentTimeFormatter: SentTimeFormatter,
                             protected open val theme:RichPushMessageTheme)
    : MviListViewHolder<MessageViewModel>(itemView) {
    protected open val unreadIcon: ImageView = itemView.findViewById(R.id.iv_message_unread)
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_message_title)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_message_time)
    protected open val descriptionView: TextView = itemView.findViewById(R.id.tv_message_description)

    override fun bind(item: MessageViewModel) {
        // INVISIBLE keeps the icon's space, so read and unread rows lay out alike.
        unreadIcon.visibility = if (item.read) View.INVISIBLE else View.VISIBLE
        unreadIcon.setColorFilter(theme.themeColor)
        titleView.text = item.title
        descriptionView.text = item.description
        // The time is computed at bind time, so the text only advances when the row is bound
        // again.
        val formattedTimeSent = sentTimeFormatter.format(item.timeSent, System.currentTimeMillis())

        timeView.text = formattedTimeSent.text
        timeView.contentDescription = formattedTimeSent.contentDescription

        itemView.setOnClickListener {
            val nav = Nav("/richpushmessage")
            nav.serial = item.id
            ReplaceInfoUtil.openNav(nav)
        }
    }
}
