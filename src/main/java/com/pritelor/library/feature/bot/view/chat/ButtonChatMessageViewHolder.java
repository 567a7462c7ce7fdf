/*
 * A clickable text bubble that raises the card's elevation while it is pressed and lowers it on
 * release. The theme's start and end padding values serve as the rest and pressed elevations.
 * Clicks reach onClick only after hideTextSelectable has installed this holder as the card's
 * listener.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme;

/**
 * A bubble that can be clicked or tapped by the user using a foreground on the underlying card view.
 */
public abstract class ButtonChatMessageViewHolder extends TextChatMessageViewHolder implements View.OnClickListener {

    @SuppressLint("ClickableViewAccessibility")
    ButtonChatMessageViewHolder(View itemView, ActionMessageTheme theme) {
        super(itemView, theme);
        textView.setTextIsSelectable(false);
        // The rest elevation equals the value the release animation ends at, so a press and
        // release returns the card to this level.
        cardView.setCardElevation(theme.getPaddingStart());
        cardView.setForeground(theme.getBubbleDrawable(itemView.getContext()));
        cardView.setOnTouchListener((v, event) -> handleTouch(theme, v, event));
    }


    /**
     * Returns false, so the touch is not consumed and the card still receives its click. Other
     * actions, such as moves, start no animation.
     */
    private boolean handleTouch(ActionMessageTheme theme, View view, MotionEvent event) {
        ValueAnimator animator;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Animates from the pressed elevation back to the rest elevation.
                animator = ValueAnimator.ofFloat(theme.getPaddingEnd(), theme.getPaddingStart());
                animator.addUpdateListener((animation) -> onReleaseAnimation(animation));
                animator.start();
                break;

            case MotionEvent.ACTION_DOWN:
                // Animates from the rest elevation up to the pressed elevation.
                animator = ValueAnimator.ofFloat(theme.getPaddingStart(), theme.getPaddingEnd());
                animator.addUpdateListener((animation) -> onPressAnimation(animation));
                animator.start();
                break;


        }
        return false;
    }

    private void onReleaseAnimation(ValueAnimator animation) {
        cardView.setCardElevation((float) animation.getAnimatedValue());

    }

    private void onPressAnimation(ValueAnimator animation) {
        cardView.setCardElevation((float) animation.getAnimatedValue());
    }

    @Override
    protected void showText(float alpha) {
        text.setVisibility(View.VISIBLE);
        cardView.setAlpha(alpha);
        // In this state taps do nothing, because the click listener is removed.
        cardView.setOnClickListener(null);
    }

    @Override
    protected void hideText(float alpha) {
        text.setVisibility(View.GONE);
        cardView.setAlpha(alpha);
        cardView.setOnClickListener(null);
    }

    @Override
    protected void hideTextSelectable(float alpha) {
        text.setVisibility(View.GONE);
        cardView.setAlpha(alpha);
        // This is the only state that makes the card clickable.
        cardView.setOnClickListener(this);
    }

    @Override
    public void bindMessage(ChatMessage message) {
        textView.setText(message.getText());
    }

    @Override
    protected void onData(ChatMessageData data) {
        textView.setText(data.getText());
    }
}
