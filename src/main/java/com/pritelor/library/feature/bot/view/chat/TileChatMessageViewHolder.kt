/*
 * Renders a tile inside a full-width, flat card: an optional image, a title, an optional
 * description, a divider and an action button. The views are styled once from a TileMessageTheme
 * when the holder is created. bindMessage records which ChatMessage is shown and removes the old
 * button handler. onData then fills the views, but only when the data is a TileChatMessageData;
 * other data is ignored. A button click sends the recorded message and the tile's buttonAction to
 * actionListener.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.cardview.widget.CardView

import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.TileMessageTheme
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Util

/**
 * View holder for tiles
 * @param [itemView] View
 * @param [theme] TileMessageTheme
 */
class TileChatMessageViewHolder(
        itemView: View,
        theme: TileMessageTheme
) : ChatMessageViewHolder(
        itemView,
        theme
) {

    /**
     * Null until bindMessage runs, and the click handler does nothing while it is null.
     */
    private var message: ChatMessage? = null

    /**
     * The click handler reads this at click time, so setting or replacing it affects handlers that
     * are already attached.
     */
    var actionListener: ChatMessageAdapter.OnActionListener? = null

    private val cardView = itemView.findViewById<CardView>(R.id.cv_message)

    private val imageView = itemView.findViewById<ImageView>(R.id.iv_image).apply {
        // The inflated layout params are edited and then assigned back, so the view picks up the
        // theme's fixed image height.
        layoutParams = layoutParams.apply {
            this.height = theme.imageHeight
        }
    }

    private val titleView = itemView.findViewById<TextView>(R.id.tv_title).apply {
        textSize = theme.titleTextSize.toFloat()
        setTextColor(theme.actionColor)
        setTypeface(typeface, theme.titleTextStyle)
    }

    private val descriptionView = itemView.findViewById<TextView>(R.id.tv_description).apply {
        textSize = theme.descriptionTextSize.toFloat()
        setTextColor(theme.descriptionColor)
        setTypeface(typeface, theme.descriptionTextStyle)
    }

    private val divider = itemView.findViewById<View>(R.id.divider).apply {
        setBackgroundColor(theme.dividerColor)
    }

    private val actionButton = itemView.findViewById<TextView>(R.id.tv_action_button).apply {
        textSize = theme.actionTextSize.toFloat()
        setTextColor(theme.tileColor)
        setTypeface(typeface, theme.actionTextStyle)
        // setCompoundDrawables uses the drawable's bounds as given, so the right drawable is sized
        // to 24dp square here. The other three slots are kept, and a null theme.background clears
        // the right slot.
        Util.dpToPx(24).let {
            val right = theme.background
            right?.setBounds(0, 0, it, it)
            setCompoundDrawables(
                    compoundDrawables[0],
                    compoundDrawables[1],
                    right,
                    compoundDrawables[3]
            )
        }
        background = theme.getBubbleDrawable(context)
    }

    init {
        cardView.apply {
            setCardBackgroundColor(theme.titleColor)
            radius = theme.tileCornerRadius
            layoutParams = layoutParams.apply {
                // The width is forced to MATCH_PARENT so the tile spans the row, whatever the
                // layout file declares.
                this.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            cardElevation = 0f
        }
    }

    @CallSuper
    override fun bindMessage(currentChatMessage: ChatMessage) {
        this.message = currentChatMessage
        // Clears the recycled button's handler, so it stays inert until onData attaches one for
        // the new tile data; non-tile data leaves it without a handler.
        actionButton.setOnClickListener(null)
    }

    /**
     * On data
     * @param chatMessageData ChatMessageData
     */
    @CallSuper
    override fun onData(chatMessageData: ChatMessageData) {
        super.onData(chatMessageData)

        if (chatMessageData is TileChatMessageData) {

            // A null imageUri hides the image. A null scaleType or imageDescription leaves
            // whatever value the view already had.
            if (chatMessageData.imageUri != null) {
                imageView.visibility = View.VISIBLE

                chatMessageData.scaleType?.let {
                    imageView.scaleType = it
                }
                chatMessageData.imageDescription?.let {
                    imageView.contentDescription = it
                }

                ImageUtil.PopulateImageView.of(
                        imageView,
                        chatMessageData.imageUri
                ).start()
            } else {
                imageView.visibility = View.GONE
            }

            actionButton.text = chatMessageData.buttonText

            // The handler captures this data's buttonAction but reads message and actionListener
            // only when tapped, and sends nothing if either is null.
            actionButton.setOnClickListener {
                message?.let { message ->
                    actionListener?.onAction(message, chatMessageData.buttonAction)
                }
            }

            titleView.text = chatMessageData.title

            // A blank description such as "  " hides the view, the same as null.
            if (chatMessageData.description.isNullOrBlank()) {
                descriptionView.visibility = View.GONE
            } else {
                descriptionView.apply {
                    text = chatMessageData.description
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
