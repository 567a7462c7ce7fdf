/*
 * Displays a plain text chat message in a rounded card, styled once from a TextMessageTheme in
 * init. The text is set in two places: bindMessage takes it from the ChatMessage, and onData
 * replaces it with the ChatMessageData text after the superclass has handled the data. The show
 * and hide callbacks only change the card's alpha. Subclasses reach the views through the
 * protected fields.
 */
package com.pritelor.library.feature.bot.view.chat

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.cardview.widget.CardView

import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme

/**
 * Basic text implementation of a chat message
 * @param [itemView] View
 * @param [textTheme] TextMessageTheme
 */
open class TextChatMessageViewHolder(
        itemView: View,
        textTheme: TextMessageTheme
) : ChatMessageViewHolder(
        itemView,
        textTheme
) {
    @JvmField
    protected val textView = itemView.findViewById<TextView>(R.id.tv_message)
    @JvmField
    protected val cardView = itemView.findViewById<CardView>(R.id.cv_message)

    /**
     * On show text
     */
    override fun showText(itemTextAlpha: Float) {
        // All three alpha callbacks act on the card and not on the TextView, so the text and its
        // background fade together.
        cardView.alpha = itemTextAlpha
    }

    /**
     * On hide text
     */
    override fun hideText(itemTextAlpha: Float) {
        cardView.alpha = itemTextAlpha
    }

    override fun hideTextSelectable(alpha: Float) {
        cardView.alpha = alpha
    }

    init {
        textView.apply {
            // Set theme
            textSize = textTheme.textSize.toFloat()
            // Keeps the current typeface family and applies only the theme's style.
            setTypeface(typeface, textTheme.textStyle)

            // Set colors
            setTextColor(textTheme.linkColor)
        }

        cardView.apply {
            radius = textTheme.cornerRadius
            setCardBackgroundColor(textTheme.textColor)
        }
    }

    /**
     * Bind message
     * @param currentChatMessage ChatMessage
     */
    @CallSuper
    override fun bindMessage(currentChatMessage: ChatMessage) {

        // Set text
        textView.text = currentChatMessage.text
    }

    /**
     * On data
     * @param chatMessageData ChatMessageData
     */
    @SuppressLint("SetTextI18n")
    @CallSuper
    override fun onData(chatMessageData: ChatMessageData) {
        // The superclass runs first; after that, a null text in the data leaves the TextView
        // empty.
        super.onData(chatMessageData)

        // Set text
        textView.text = chatMessageData.text
    }
}
