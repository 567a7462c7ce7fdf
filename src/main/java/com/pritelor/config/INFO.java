/*
 * Reads app information values: about and calendar texts, share and feedback strings, URLs,
 * location, and banner and interstitial parameters. The numeric and boolean getters and a few
 * string getters pass a default in code; the rest use Settings.getString with no default here.
 */
package com.pritelor.config;

import android.graphics.Bitmap;

import com.selbero.azimov.Settings;

/**
 * Static accessors over Settings. Each call reads the current value and nothing is cached here, so
 * a changed setting takes effect on the next call. Every key carries the "INFO_" prefix.
 */
public class INFO {

    /**
     * Passes an empty default for an unset key.
     */
    public static String getAboutInfoText() {
        return Settings.getStringWithDefault("INFO_about_info_text", "");
    }

    /**
     * Uses getString with no default, like the other plain string getters here, so its unset
     * result depends on Settings.
     */
    public static String getAppName() {
        return Settings.getString("INFO_app_name");
    }

    /**
     * Defaults to 10 when the key is unset.
     */
    public static long getBannerIntervalSec() {
        return Settings.getLong("INFO_banner_interval_sec", 10);
    }

    /**
     * Same empty default as getAboutInfoText.
     */
    public static String getCalendarDescriptionPrefix() {
        return Settings.getStringWithDefault("INFO_calendar_description_prefix", "");
    }

    public static String getDataProtectionOfficerEmailSubject() {
        return Settings.getString("INFO_data_protection_officer_email_subject");
    }

    /**
     * Defaults to 0.0 when unset, whereas getLatitude defaults to -1.
     */
    public static double getDefaultLatitude() {
        return Settings.getDouble("INFO_default_latitude", 0.0);
    }

    public static double getDefaultLongitude() {
        return Settings.getDouble("INFO_default_longitude", 0.0);
    }

    /**
     * The name of a drawable resource shown when no interstitial image is stored.
     */
    public static String getFallbackImageName() {
        // Shares its default, the name "interstitial", with getInterstitialDrawable, so both name
        // the same drawable unless either key is set.
        return Settings.getStringWithDefault("INFO_fallback_image_name", "interstitial");
    }

    /**
     * The feedback address, subject and message are three separate keys, each read without a
     * default.
     */
    public static String getFeedbackEmailAddress() {
        return Settings.getString("INFO_feedback_email_address");
    }

    public static String getFeedbackEmailMessage() {
        return Settings.getString("INFO_feedback_email_message");
    }

    public static String getFeedbackEmailSubject() {
        return Settings.getString("INFO_feedback_email_subject");
    }

    public static String getInterstitialDrawable() {
        return Settings.getStringWithDefault("INFO_interstitial_drawable", "interstitial");
    }

    /**
     * Defaults to 5 seconds.
     */
    public static long getInterstitialDurationSeconds() {
        return Settings.getLong("INFO_interstitial_duration_seconds", 5);
    }

    /**
     * Defaults to 24 hours.
     */
    public static long getInterstitialIntervalHours() {
        return Settings.getLong("INFO_interstitial_interval_hours", 24);
    }

    public static String getInterstitialUrl() {
        return Settings.getString("INFO_interstitial_url");
    }

    /**
     * The stored landscape interstitial image scaled to the bounds, or null when there is none.
     */
    public static Bitmap getLandscapeImage(int maxWidth, int maxHeight) {
        return Settings.getBitmap("INFO_interstitial_landscape", maxWidth, maxHeight);
    }

    /**
     * The saved latitude; -1 marks no saved location.
     */
    public static double getLatitude() {
        return Settings.getDouble("INFO_latitude", -1.0);
    }

    /**
     * The saved longitude; -1 marks no saved location.
     */
    public static double getLongitude() {
        return Settings.getDouble("INFO_longitude", -1.0);
    }

    /**
     * The portrait counterpart of getLandscapeImage, read from its own key and scaled to the given
     * bounds.
     */
    public static Bitmap getPortraitImage(int maxWidth, int maxHeight) {
        return Settings.getBitmap("INFO_interstitial_portrait", maxWidth, maxHeight);
    }

    /**
     * Primary and secondary URLs are separate keys with no default here.
     */
    public static String getPrimaryUrl() {
        return Settings.getString("INFO_primary_url");
    }

    public static String getSecondaryUrl() {
        return Settings.getString("INFO_secondary_url");
    }

    public static String getShareMessage() {
        return Settings.getString("INFO_share_message");
    }

    public static String getShareSubject() {
        return Settings.getString("INFO_share_subject");
    }

    public static String getTellAFriendSubject() {
        return Settings.getString("INFO_tell_a_friend_subject");
    }

    public static String getTellAFriendText() {
        return Settings.getString("INFO_tell_a_friend_text");
    }

    public static String getTwitterMessage() {
        return Settings.getString("INFO_twitter_message");
    }

    /**
     * Defaults to false when the key is unset.
     */
    public static boolean hasInterstitialImages() {
        return Settings.getBoolean("INFO_has_interstitial_images", false);
    }
}
