package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.theme.ChatMessageTheme;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.util.Log;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A {@link RecyclerView.ViewHolder} to hold text message items.
 */
public abstract class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    final RoundedImageView image;
    final TextView text;
    final RelativeLayout container;
    /**
     * Both opacities are clamped to at least 0; for example, -0.5 becomes 0.
     */
    private final float hiddenAlpha;
    private final float visibleAlpha;
    private Disposable subscription;

    /**
     * Constructor.
     *
     * @param view  Reference to a {@link View} to be held by the ViewHolder
     * @param theme Reference to {@link ChatMessageTheme} for this {@link ChatMessageViewHolder}
     */
    ChatMessageViewHolder(View view, ChatMessageTheme theme) {
        super(view);
        container = view.findViewById(R.id.k);
        image = view.findViewById(R.id.j);
        text = view.findViewById(R.id.u);
        float alpha = theme.getPendingOpacity();
        hiddenAlpha =  alpha < 0 ? 0 : alpha;
        alpha = theme.getErrorOpacity();
        visibleAlpha = alpha < 0 ? 0 : alpha;
        text.setTextColor(theme.getBubbleColor());
    }

    /**
     * Show the text immediately.
     *
     * @param alpha The opacity level of the text
     */
    protected void showText(float alpha) {
        // The base class ignores alpha; subclasses apply it.
        text.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the text immediately.
     *
     * @param alpha The opacity level of the text
     */
    protected void hideText(float alpha) {
        text.setVisibility(View.GONE);
    }

    /**
     * Hide the text immediately but allow the user to select the text.
     *
     * @param alpha The opacity level of the text
     */
    protected void hideTextSelectable(float alpha) {
        text.setVisibility(View.GONE);
    }

    /**
     * Bind a {@link ChatMessage} to a {@link ChatMessageViewHolder}.
     *
     * @param chatMessage A {@link ChatMessage} to bind to the {@link ChatMessageViewHolder}
     */
    public abstract void bindMessage(ChatMessage chatMessage);

    final void bindData(Flowable<ChatMessageData> chatMessageData) {
        // Dropping the old stream stops a recycled holder from receiving the previous message's
        // data.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // With null data the old stream is still dropped and the view keeps its last state.
        if (chatMessageData != null) {
            subscription = chatMessageData
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onData,
                            t -> Log.verbose("SimpleChatMessageVH", t.toString()));
        }
    }

    /**
     * Bind {@link ChatMessageData} to a {@link ChatMessageViewHolder}. This is when the holder
     * is updated with new message data.
     *
     * @param chatMessageData {@link ChatMessageData} to bind to a {@link ChatMessageViewHolder}
     */
    protected void onData(ChatMessageData chatMessageData) {
        applyState(chatMessageData.getState());
    }

    /**
     * Apply a state to a message to denote the state it is in currently.
     *
     * @param state State of the message
     */
    void applyState(int state) {
        // State 0 uses the pending opacity, state 1 the error opacity, and any other state is
        // hidden but selectable at full opacity.
        switch (state) {
            case 0:
                hideText(hiddenAlpha);
                break;
            case 1:
                showText(visibleAlpha);
                break;
            default:
                hideTextSelectable(1);
        }
    }
}
