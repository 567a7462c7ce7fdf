/*
 * Shows a card with a title and two buttons that slides up from the bottom of a RelativeLayout.
 * showIn builds the card, sets its title and adds it to the parent, pinned to the bottom and
 * centered, 496dp wide on tablet layouts and full width otherwise. slideIn then animates it up
 * from one card-height below its place. Either button slides it back down and removes it from its
 * parent when that animation ends; the confirm button also calls the listener given to
 * setClickListener. The setters return this so they can be chained.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

/**
 * View which is used to display a request popup from the bottom of the screen (could be displayed within a Activity or
 * Fragment screen)
 * 
 */
public class BottomSheetRequestView extends CardView {

    private TextView titleView;
    private TextView primaryButton;
    private TextView confirmButton;

    /**
     * Shared by the slide-in and slide-out animations so both use the same easing.
     */
    private Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Duration of both animations, in milliseconds.
     */
    private long animationDuration = 250;
    private View.OnClickListener clickListener;

    public BottomSheetRequestView(Context context) {
        super(context);

        initView();
    }

    private void dismiss() {
        final ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(this);
        // Moving down by its own height takes the card fully past the bottom edge.
        viewPropertyAnimatorCompat.translationY(getHeight());
        viewPropertyAnimatorCompat.setInterpolator(interpolator);
        viewPropertyAnimatorCompat.setDuration(animationDuration);
        viewPropertyAnimatorCompat.setListener(new ViewPropertyAnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(View view) {
                super.onAnimationEnd(view);

                // Removal waits for the end of the animation so the slide-out stays visible; the
                // null check covers a view already detached.
                final ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        });
        viewPropertyAnimatorCompat.start();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.F2, this, true);

        titleView = findViewById(R.id.c7);
        primaryButton = findViewById(R.id.H);
        confirmButton = findViewById(R.id.C);

        primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss only starts the animation, so the listener runs while the card is still
                // attached.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        // A flat card with square corners and the theme's background color.
        setCardElevation(4f);
        setRadius(0f);
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.k));
    }

    /**
     * Set the view of the show in the parent
     * 
     * @param parent
     */
    public static BottomSheetRequestView showIn(RelativeLayout parent, String title, Context context) {
        final BottomSheetRequestView bottomSheetRequestView = new BottomSheetRequestView(context);
        bottomSheetRequestView.setTitle(title);
        // With a null parent the card is still returned, but it is not attached, and slideIn then
        // returns false.
        if (parent != null) {
            // Example: on a tablet layout the width is Util.dpToPx(496); otherwise the card fills
            // the parent's width.
            final int tabletWidth = Util.isTabletLayout() ? Util.dpToPx(496) : LayoutParams.MATCH_PARENT;

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabletWidth, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomSheetRequestView.setLayoutParams(params);

            parent.addView(bottomSheetRequestView);
        }
        return bottomSheetRequestView;
    }

    public BottomSheetRequestView setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public BottomSheetRequestView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public boolean slideIn() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // If the card has not been laid out yet, getHeight is 0 and it starts at its final
            // position with no visible slide.
            setTranslationY(getHeight());
            final ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(this);
            viewPropertyAnimatorCompat.translationY(0);
            viewPropertyAnimatorCompat.setInterpolator(interpolator);
            viewPropertyAnimatorCompat.setDuration(animationDuration);
            viewPropertyAnimatorCompat.start();
        }
        // Reports whether the card is attached and therefore animated.
        return parent != null;
    }
}
