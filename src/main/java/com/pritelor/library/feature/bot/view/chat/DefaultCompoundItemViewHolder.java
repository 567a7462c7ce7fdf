/*
 * Binds one CompoundItem to a card showing a title, a subtitle and an image. Styling from the
 * CompoundItemTheme is applied once in the constructor, and bind only sets content, so a recycled
 * holder keeps its look while its text and image change.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.view.ResizableImageView;

/**
 * Default {@link CompoundItemViewHolder} for a {@link CompoundChatMessageData}.
 */
public class DefaultCompoundItemViewHolder extends CompoundItemViewHolder {
    private final TextView itemTitle;
    private final TextView itemText;
    private final ResizableImageView itemImage;

    /**
     * Constructor.
     *
     * @param itemView Reference to the ViewHolder's view
     * @param theme    Reference to {@link CompoundItemTheme} associated with this
     *                 {@link DefaultCompoundItemViewHolder}
     */
    public DefaultCompoundItemViewHolder(View itemView, CompoundItemTheme theme) {
        super(itemView);
        // Each view is optional: a layout without one of these ids skips that part both here and
        // in bind.
        CardView container = itemView.findViewById(R.id.a);
        itemTitle = itemView.findViewById(R.id.x);
        itemText = itemView.findViewById(R.id.v);
        itemImage = itemView.findViewById(R.id.i);

        if (container != null) {
            container.setCardBackgroundColor(theme.getBackgroundColor());
            container.setRadius(theme.getCornerRadius());
        }

        if (itemTitle != null) {
            itemTitle.setTextColor(theme.getTitleColor());
            itemTitle.setTextSize(theme.getTitleTextSize());
            // Passing the current typeface keeps its family and applies only the theme's style on
            // top of it.
            itemTitle.setTypeface(itemTitle.getTypeface(), theme.getTitleTextStyle());
        }

        if (itemText != null) {
            itemText.setTextColor(theme.getSubtitleColor());
            itemText.setTextSize(theme.getSubtitleTextSize());
            itemText.setTypeface(itemText.getTypeface(), theme.getSubtitleStyle());
        }
    }

    @Override
    public void bind(CompoundItem compoundItem) {
        if (itemTitle != null) {
            itemTitle.setText(compoundItem.getTitle());
        }

        if (itemText != null) {
            itemText.setText(compoundItem.getSubtitle());
        }

        if (itemImage != null) {
            Uri imageUri = compoundItem.getImageUri();
            // A null image URI is passed on as a null URL rather than converted to a string.
            String uri = imageUri != null ? imageUri.toString() : null;
            ImageUtil.PopulateImageView populateImageView =
                    ImageUtil.PopulateImageView.ofUrl(itemImage, uri);
            // The item's image size value is used as the placeholder resource for the image load.
            populateImageView.setPlaceholderRes(compoundItem.getImageSize());
            populateImageView.start();
        }
    }
}
