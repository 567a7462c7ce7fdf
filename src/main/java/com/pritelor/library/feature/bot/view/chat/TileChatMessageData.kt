package com.pritelor.library.feature.bot.view.chat

import android.net.Uri
import android.widget.ImageView

/**
 * Tile data
 * @param [text] String?
 * @param [viewType] Int
 * @param [imageUri] Uri
 * @param [scaleType] ScaleType
 * @param [imageDescription] String
 * @param [title] String
 * @param [description] String?
 * @param [buttonText] String
 * @param [buttonAction] Uri
 */
class TileChatMessageData(
        text: String?,
        viewType: Int,

        /**
         * Image uri to load
         */
        val imageUri: Uri?,

        /**
         * Scale type
         */
        val scaleType: ImageView.ScaleType?,

        /**
         * Image description
         */
        val imageDescription: String?,

        /**
         * Title
         */
        val title: String,

        /**
         * Description
         */
        val description: String?,

        /**
         * Button text
         */
        val buttonText: String,

        /**
         * Action details
         */
        val buttonAction: Uri

) : ChatMessageData(text = text, state = viewType)
