/*
 * Renders one suggestion chip, a CardView that holds a TextView, styled once from the theme when
 * the holder is created. bind shows the message text and stores the ChatMessage in the card's tag.
 * A click reads that tag back and passes it to the suggestion listener, which the adapter sets
 * after each bind. While the card is pressed, its elevation animates from the theme's
 * paddingHorizontal to paddingVertical, and it animates back on release or cancel.
 */
package com.pritelor.library.feature.bot.view.chat

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme

internal class SuggestionChipViewHolder(
        itemView: View,
        theme: SuggestionChipMessageTheme
) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
    private val textView = itemView.findViewById<TextView>(R.id.tv_message)
    private val cardView = itemView.findViewById<CardView>(R.id.cv_message)
    private var suggestionListener: ChatMessageAdapter.OnSuggestionListener? = null

    init {
        styleText(theme)
        styleCard(theme)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun styleCard(theme: SuggestionChipMessageTheme) {
        cardView.apply {
            val cornerRadius = theme.cornerRadius
            // A rounded, stroked GradientDrawable becomes the card background. The card's own
            // radius is set to the same cornerRadius so the two shapes match.
            background = GradientDrawable().apply {
                setColor(theme.textColor)
                this.cornerRadius = cornerRadius
                setStroke(theme.borderWidth, theme.borderColor)
            }
            radius = cornerRadius
            // The resting elevation equals the start value of the press animation, so the press
            // begins without a jump.
            cardElevation = theme.paddingHorizontal
            setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // For example, with paddingHorizontal 4 and paddingVertical 8, a press
                        // animates the elevation from 4 to 8 and a release animates it from 8 back
                        // to 4.
                        ValueAnimator.ofFloat(
                                theme.paddingHorizontal,
                                theme.paddingVertical
                        ).apply {
                            addUpdateListener {
                                cardView.cardElevation = it.animatedValue as Float
                            }
                        }.start()
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        ValueAnimator.ofFloat(
                                theme.paddingVertical,
                                theme.paddingHorizontal
                        ).apply {
                            addUpdateListener {
                                cardView.cardElevation = it.animatedValue as Float
                            }
                        }.start()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener set in bind
                // still receives the tap.
                false
            }
        }
    }

    private fun styleText(theme: SuggestionChipMessageTheme) {
        textView.apply {
            setTextIsSelectable(false)
            textSize = theme.textSize.toFloat()
            setTextColor(theme.highlightColor)
            // Keeps the view's current typeface family and applies only the theme's style.
            setTypeface(typeface, theme.textStyle)
        }
    }

    fun bind(item: ChatMessage) {
        textView.text = item.text
        // The tag holds the bound message, so after the holder is recycled, onClick reports the
        // current item and not an earlier one.
        cardView.tag = item
        cardView.setOnClickListener(this)
    }

    fun setSuggestionListener(listener: ChatMessageAdapter.OnSuggestionListener?) {
        this.suggestionListener = listener
    }

    /**
     * Does nothing when no listener is set or when the tag does not hold a ChatMessage.
     */
    override fun onClick(view: View) {
        val listener = suggestionListener
        if (listener != null) {
            val tag = cardView.tag
            if (tag is ChatMessage) {
                listener.onSuggestion(tag)
            }
        }
    }

}
