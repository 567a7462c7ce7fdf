package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbero.azimov.adapter.RowAdapter;

/**
 * The list of one schedule day (with its ad banner): it loads the banners of its ad category when
 * ads are enabled and can select a row.
 */
public class ScheduleListView extends AzimovAdListView<RowAdapter> {

    private String adCategory;
    private boolean adsEnabled = true;

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad page whose banners this list shows
     */
    public void setAdCategory(String adCategory) {
        this.adCategory = adCategory;
        if (adsEnabled && adCategory != null) {
            loadAd(adCategory);
        }
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        if (adsEnabled) {
            if (adCategory != null) {
                loadAd(adCategory);
            }
            resumeAds();
        } else {
            pauseAds();
        }
    }

    /**
     * Scroll to and select the row at the position
     */
    public void selectPosition(int position) {
        setSelection(position);
    }

    public void pause() {
        pauseAds();
    }

    public void resume() {
        if (adsEnabled) {
            resumeAds();
        }
    }
}
