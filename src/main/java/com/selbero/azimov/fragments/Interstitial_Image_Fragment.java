/*
 * Shows a full-screen image interstitial: the foreground image and background come from the
 * navigation, and a themed skip text moves to the redirect target. Unless closed earlier, the
 * fragment moves on by itself after the navigation's duration in seconds, or 3 seconds when none
 * is set.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

import java.util.concurrent.TimeUnit;

/**
 * Fragment for Image Interstitials
 */
public class Interstitial_Image_Fragment extends Interstitial_Fragment
{

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.j1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView skipView = view.findViewById(R.id.j7);

        skipView.setBackgroundColor(Theme.getColor(getContext(), R.color.g0));
        skipView.setText(Theme.getString("interstitial_skip_text"));
        skipView.setTextSize(Theme.getDimensionFallback("interstitial_skip_textSize", R.dimen.m));
        skipView.setTypeface(null, Theme.getIntFromResource("interstitial_skip_textStyle", R.integer.w));
        skipView.setTextColor(Theme.getColor(getContext(), R.color.h0));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateNext();
            }
        });

        // When the navigation asks to hide it, the skip view is removed from layout; the auto
        // close below still applies.
        if(getNav().isInterstitialHideSkipButton()){
            skipView.setVisibility(View.GONE);
        }

        ImageView imageView = view.findViewById(R.id.f3);

        if(nav!=null) {
            imageView.setImageDrawable( Theme.getDrawable(nav.getInterstitialFgUrl(), true) );
        }

        scheduleAutoClose();
    }

    /**
     * Handles closing the Interstitial screen automatically after default duration or set duration.
     */
    private void scheduleAutoClose() {
        int duration = getNav().getInterstitialDuration();

        // Any duration of 0 or less becomes 3 seconds; for example, -1 gives 3 and 5 stays 5.
        if( duration <= 0 ) duration = 3;

        // The scheduled task is never cancelled. closeIfVisible therefore checks isAdded() and isRemoving()
        // before navigating, because the fragment may have changed state by the time the timer
        // fires.
        ThreadManager.getInstance().getScheduler().schedule(() -> {
            Interstitial_Image_Fragment.this.onAutoClose();
        }, duration, TimeUnit.SECONDS);
    }

    private void onAutoClose(){
        // The timer fires on the scheduler's thread, so the check and navigation are moved to the
        // main thread.
        Util.runOnMainThread(Interstitial_Image_Fragment.this::closeIfVisible);
    }

    private void closeIfVisible(){
        // By the time this runs, a skip click may already have navigated away; only a fragment
        // still added and not being removed moves on.
        if( isAdded() && !isRemoving() ){
            navigateNext();
        }
    }
}
