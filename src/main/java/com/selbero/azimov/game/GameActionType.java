package com.selbero.azimov.game;

import java.util.Locale;

/**
 * The actions the app reports to the game. An action is sent and stored under its key, the lower
 * case name (see {@link #toString()}).
 */
public enum GameActionType {
    ABOUT_RATE,
    ABOUT_SEND_FEEDBACK,
    ACTION_LINK,
    ADD_FEEDBACK,
    APP_OPEN,
    BANNER_CLICK,
    CODE,
    DETAIL_AUDIO,
    DETAIL_DOCUMENT,
    DETAIL_EMAIL,
    DETAIL_PHONE,
    DETAIL_TICKET,
    DETAIL_VIDEO,
    DETAIL_WEBSITE,
    ENABLE_BLUETOOTH,
    INTERSTITIAL_CLICK,
    NAV_ITEM,
    SHARE_EMAIL,
    SHARE_LINKEDIN,
    SHARE_SMS;

    /**
     * @return the action key
     */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
